// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit;

public enum GameMode {
    /**
     * Bukkit also has ADVENTURE.
     */
    CREATIVE, SURVIVAL, SPECTATOR
}
