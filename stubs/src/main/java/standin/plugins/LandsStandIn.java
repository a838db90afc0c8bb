// Part of the stand-in of Lands (tests and launcher only).
package standin.plugins;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import me.angeschossen.lands.api.LandsIntegration;
import me.angeschossen.lands.api.land.Land;
import me.angeschossen.lands.api.player.LandPlayer;

/** The lands each player belongs to, in the order they joined them. */
public class LandsStandIn implements LandsIntegration {

    public static final class StandInLand implements Land {

        private final String name;

        StandInLand(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    public static final class StandInLandPlayer implements LandPlayer {

        private final UUID uuid;

        StandInLandPlayer(UUID uuid) {
            this.uuid = uuid;
        }

        @Override
        public Collection<StandInLand> getLands() {
            return List.copyOf(MEMBERS.getOrDefault(uuid, List.of()));
        }
    }

    private static final Map<String, StandInLand> LANDS = new ConcurrentHashMap<>();
    private static final Map<UUID, List<StandInLand>> MEMBERS = new ConcurrentHashMap<>();

    public static void reset() {
        LANDS.clear();
        MEMBERS.clear();
    }

    /** Adds a player to a land (created on first use). */
    public static void addLand(UUID player, String land) {
        StandInLand value = LANDS.computeIfAbsent(land, StandInLand::new);
        List<StandInLand> lands = MEMBERS.computeIfAbsent(player, k -> new CopyOnWriteArrayList<>());
        if (!lands.contains(value)) {
            lands.add(value);
        }
    }

    /**
     * Any UUID gets a LandPlayer here, even one in no land; Lands returns null for players it has
     * not loaded.
     */
    @Override
    public LandPlayer getLandPlayer(UUID uuid) {
        return new StandInLandPlayer(uuid);
    }
}
