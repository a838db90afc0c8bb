// Part of the stand-in of Towny (tests and launcher only).
package com.palmergames.bukkit.towny;

import com.palmergames.bukkit.towny.object.Resident;

import java.util.UUID;

import org.bukkit.entity.Player;

public class TownyAPI {

    private static final TownyAPI INSTANCE = new TownyAPI();

    public static TownyAPI getInstance() {
        return INSTANCE;
    }

    public Resident getResident(Player player) {
        return getResident(player.getUniqueId());
    }

    /**
     * This stub never returns null, unlike Towny for unknown players.
     */
    public Resident getResident(UUID uuid) {
        return new Resident(uuid);
    }
}
