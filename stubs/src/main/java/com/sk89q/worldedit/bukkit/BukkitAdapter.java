// Part of the stand-in of WorldEdit (tests and launcher only).
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.util.Location;

public final class BukkitAdapter {

    private BukkitAdapter() {
    }

    public static Location adapt(org.bukkit.Location location) {
        String world = location.getWorld() == null ? null : location.getWorld().getName();
        return new Location(world, location.getX(), location.getY(), location.getZ());
    }
}
