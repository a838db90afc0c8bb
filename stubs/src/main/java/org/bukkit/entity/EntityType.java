// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.entity;

public enum EntityType {
    // monsters
    ZOMBIE(Monster.class), HUSK(Monster.class), DROWNED(Monster.class), ZOMBIE_VILLAGER(Monster.class),
    SKELETON(Monster.class), STRAY(Monster.class), BOGGED(Monster.class), WITHER_SKELETON(Monster.class),
    CREEPER(Monster.class), SPIDER(Monster.class), CAVE_SPIDER(Monster.class), ENDERMAN(Monster.class),
    ENDERMITE(Monster.class), SILVERFISH(Monster.class), WITCH(Monster.class), BLAZE(Monster.class),
    GUARDIAN(Monster.class), ELDER_GUARDIAN(Monster.class), PILLAGER(Monster.class), VINDICATOR(Monster.class),
    EVOKER(Monster.class), RAVAGER(Monster.class), VEX(Monster.class), ZOMBIFIED_PIGLIN(Monster.class),
    PIGLIN(Monster.class), PIGLIN_BRUTE(Monster.class), ZOGLIN(Monster.class), WARDEN(Monster.class),
    BREEZE(Monster.class), GIANT(Monster.class), WITHER(Monster.class),
    // other mobs
    SLIME(LivingEntity.class), MAGMA_CUBE(LivingEntity.class), GHAST(LivingEntity.class),
    PHANTOM(LivingEntity.class), SHULKER(LivingEntity.class), ENDER_DRAGON(LivingEntity.class),
    BAT(LivingEntity.class), SQUID(LivingEntity.class), GLOW_SQUID(LivingEntity.class), COD(LivingEntity.class),
    SALMON(LivingEntity.class), TROPICAL_FISH(LivingEntity.class), PUFFERFISH(LivingEntity.class),
    DOLPHIN(LivingEntity.class), TADPOLE(LivingEntity.class), IRON_GOLEM(LivingEntity.class),
    SNOW_GOLEM(LivingEntity.class), ALLAY(LivingEntity.class), ARMOR_STAND(LivingEntity.class),
    // animals
    COW(Cow.class), MOOSHROOM(MushroomCow.class), SHEEP(Sheep.class), GOAT(Goat.class), PIG(Animals.class),
    CHICKEN(Animals.class), RABBIT(Animals.class), TURTLE(Animals.class), PANDA(Animals.class),
    POLAR_BEAR(Animals.class), FOX(Animals.class), BEE(Animals.class), OCELOT(Animals.class), AXOLOTL(Animals.class),
    FROG(Animals.class), SNIFFER(Animals.class), ARMADILLO(Animals.class), STRIDER(Animals.class),
    HOGLIN(Animals.class), CAMEL(Animals.class), WOLF(Wolf.class), CAT(Cat.class), PARROT(Parrot.class),
    HORSE(Horse.class), DONKEY(AbstractHorse.class), MULE(AbstractHorse.class), LLAMA(AbstractHorse.class),
    TRADER_LLAMA(AbstractHorse.class), SKELETON_HORSE(AbstractHorse.class), ZOMBIE_HORSE(AbstractHorse.class),
    VILLAGER(Villager.class), WANDERING_TRADER(AbstractVillager.class), PLAYER(Player.class),
    // not alive
    ITEM(Item.class), TNT(TNTPrimed.class), FISHING_BOBBER(FishHook.class), EXPERIENCE_ORB(Entity.class),
    ARROW(Entity.class), MINECART(Entity.class), FALLING_BLOCK(Entity.class), FIREWORK_ROCKET(Entity.class),
    LIGHTNING_BOLT(Entity.class), UNKNOWN(null);

    private final Class<? extends Entity> clazz;

    EntityType(Class<? extends Entity> clazz) {
        this.clazz = clazz;
    }

    public Class<? extends Entity> getEntityClass() {
        return clazz;
    }

    public boolean isAlive() {
        return clazz != null && LivingEntity.class.isAssignableFrom(clazz);
    }

    public boolean isSpawnable() {
        return clazz != null && this != PLAYER;
    }
}
