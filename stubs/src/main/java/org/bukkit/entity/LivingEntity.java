// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.entity;

public interface LivingEntity extends Entity {

    /** The player who killed this entity, or null. */
    Player getKiller();

    void setKiller(Player killer);

    boolean isGliding();

    void setGliding(boolean gliding);
}
