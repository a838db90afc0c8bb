// Part of the stand-in of Towny (tests and launcher only).
package com.palmergames.bukkit.towny.object;

import java.util.UUID;

import standin.plugins.TownyStandIn;

public class Resident {

    private final UUID uuid;

    public Resident(UUID uuid) {
        this.uuid = uuid;
    }

    public Town getTownOrNull() {
        return TownyStandIn.town(uuid);
    }
}
