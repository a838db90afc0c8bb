// Part of the stand-in of SimpleClans (tests and launcher only).
package net.sacredlabyrinth.phaed.simpleclans;

import net.sacredlabyrinth.phaed.simpleclans.managers.ClanManager;

public class SimpleClans {

    private static final SimpleClans INSTANCE = new SimpleClans();

    private final ClanManager clanManager = new ClanManager();

    public static SimpleClans getInstance() {
        return INSTANCE;
    }

    public ClanManager getClanManager() {
        return clanManager;
    }
}
