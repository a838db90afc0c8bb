// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.entity;

public enum EntityType {
    // monsters
    ZOMBIE(LivingEntity.class), SKELETON(LivingEntity.class), CREEPER(LivingEntity.class), SPIDER(LivingEntity.class),
    // other mobs
    COD(LivingEntity.class), SALMON(LivingEntity.class), TROPICAL_FISH(LivingEntity.class),
    PUFFERFISH(LivingEntity.class),
    // animals
    COW(Ageable.class), MOOSHROOM(Ageable.class), SHEEP(Sheep.class), GOAT(Ageable.class), PIG(Ageable.class),
    CHICKEN(Ageable.class), WOLF(Tameable.class), CAT(Tameable.class), HORSE(Tameable.class),
    VILLAGER(AbstractVillager.class), PLAYER(Player.class),
    // not alive
    ITEM(Item.class), TNT(TNTPrimed.class), UNKNOWN(null);

    private final Class<? extends Entity> clazz;

    EntityType(Class<? extends Entity> clazz) {
        this.clazz = clazz;
    }

    public Class<? extends Entity> getEntityClass() {
        return clazz;
    }

    public boolean isSpawnable() {
        // Unlike Bukkit, ITEM counts as spawnable here.
        return clazz != null && this != PLAYER;
    }
}
