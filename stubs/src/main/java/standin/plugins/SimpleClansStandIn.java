// Part of the stand-in of SimpleClans (tests and launcher only).
package standin.plugins;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.sacredlabyrinth.phaed.simpleclans.Clan;

/** Which clan each player is in. */
public final class SimpleClansStandIn {

    private static final Map<String, Clan> CLANS = new ConcurrentHashMap<>();
    private static final Map<UUID, Clan> MEMBERS = new ConcurrentHashMap<>();

    private SimpleClansStandIn() {
    }

    public static void reset() {
        CLANS.clear();
        MEMBERS.clear();
    }

    /** Puts a player into the clan with that tag (created on first use), or out of any clan with null. */
    public static void setClan(UUID player, String tag) {
        if (tag == null) {
            MEMBERS.remove(player);
        } else {
            MEMBERS.put(player, CLANS.computeIfAbsent(tag, Clan::new));
        }
    }

    public static Clan clan(UUID player) {
        return MEMBERS.get(player);
    }
}
