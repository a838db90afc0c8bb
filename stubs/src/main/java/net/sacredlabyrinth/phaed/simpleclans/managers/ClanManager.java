// Part of the stand-in of SimpleClans (tests and launcher only).
package net.sacredlabyrinth.phaed.simpleclans.managers;

import java.util.UUID;

import net.sacredlabyrinth.phaed.simpleclans.Clan;

import standin.plugins.SimpleClansStandIn;

public class ClanManager {

    public Clan getClanByPlayerUniqueId(UUID uuid) {
        return SimpleClansStandIn.clan(uuid);
    }
}
