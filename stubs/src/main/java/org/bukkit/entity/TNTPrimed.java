// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.entity;

public interface TNTPrimed extends Entity {

    /** Who lit it (a player, or the entity of a chain), or null. */
    Entity getSource();

    void setSource(Entity source);
}
