// Part of the stand-in of Lands (tests and launcher only).
package me.angeschossen.lands.api;

import java.util.UUID;

import me.angeschossen.lands.api.player.LandPlayer;

import org.bukkit.plugin.Plugin;

import standin.plugins.LandsStandIn;

public interface LandsIntegration {

    static LandsIntegration of(Plugin plugin) {
        // Ignores the plugin, unlike Lands.
        return new LandsStandIn();
    }

    LandPlayer getLandPlayer(UUID uuid);
}
