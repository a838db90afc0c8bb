// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataHolder;

public interface Entity extends CommandSender, PersistentDataHolder {

    EntityType getType();

    UUID getUniqueId();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    boolean isDead();

    boolean isValid();

    void remove();

    /** Paper: true if a mob spawner spawned this entity. */
    boolean fromMobSpawner();

    /** Folia: the scheduler whose tasks follow this entity. */
    EntityScheduler getScheduler();
}
