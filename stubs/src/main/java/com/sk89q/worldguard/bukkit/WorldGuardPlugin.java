// Part of the stand-in of WorldGuard (tests and launcher only).
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.LocalPlayer;

import org.bukkit.entity.Player;

public class WorldGuardPlugin {

    private static final WorldGuardPlugin INSTANCE = new WorldGuardPlugin();

    public static WorldGuardPlugin inst() {
        return INSTANCE;
    }

    /**
     * Ignores the player, unlike WorldGuard, which wraps it.
     */
    public LocalPlayer wrapPlayer(Player player) {
        return new LocalPlayer() {
        };
    }
}
