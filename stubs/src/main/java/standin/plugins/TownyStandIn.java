// Part of the stand-in of Towny (tests and launcher only).
package standin.plugins;

import com.palmergames.bukkit.towny.object.Town;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Which town each resident lives in. */
public final class TownyStandIn {

    private static final Map<String, Town> TOWNS = new ConcurrentHashMap<>();
    private static final Map<UUID, Town> RESIDENTS = new ConcurrentHashMap<>();

    private TownyStandIn() {
    }

    public static void reset() {
        TOWNS.clear();
        RESIDENTS.clear();
    }

    /** Moves a player into a town (created on first use), or out of any town with null. */
    public static void setTown(UUID player, String town) {
        if (town == null) {
            RESIDENTS.remove(player);
        } else {
            RESIDENTS.put(player, TOWNS.computeIfAbsent(town, Town::new));
        }
    }

    public static Town town(UUID player) {
        return RESIDENTS.get(player);
    }
}
