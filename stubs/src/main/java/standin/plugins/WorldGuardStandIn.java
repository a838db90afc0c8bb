// Part of the stand-in of WorldGuard (tests and launcher only).
package standin.plugins;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.registry.FlagConflictException;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.regions.RegionContainer;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The flag registry and the cuboid regions a run defines. */
public final class WorldGuardStandIn {

    private record Region(String world, int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                          String flag, StateFlag.State state) {

        boolean contains(Location l) {
            return world.equals(l.getWorldName())
                    && l.getX() >= minX && l.getX() < maxX + 1
                    && l.getY() >= minY && l.getY() < maxY + 1
                    && l.getZ() >= minZ && l.getZ() < maxZ + 1;
        }
    }

    private static final Map<String, Flag<?>> FLAGS = new ConcurrentHashMap<>();
    private static final List<Region> REGIONS = new CopyOnWriteArrayList<>();

    private static final FlagRegistry REGISTRY = new FlagRegistry() {
        @Override
        public void register(Flag<?> flag) throws FlagConflictException {
            // Registration is never locked here, unlike WorldGuard, which throws once its flags
            // are initialized.
            if (FLAGS.putIfAbsent(flag.getName().toLowerCase(Locale.ROOT), flag) != null) {
                throw new FlagConflictException("A flag already exists by the name " + flag.getName());
            }
        }

        @Override
        public Flag<?> get(String name) {
            return FLAGS.get(name.toLowerCase(Locale.ROOT));
        }
    };

    private static final RegionContainer CONTAINER = new RegionContainer() {
    };

    private static final WorldGuardPlatform PLATFORM = () -> CONTAINER;

    private WorldGuardStandIn() {
    }

    /** Forgets every flag and region (called when a run enables WorldGuard). */
    public static void reset() {
        FLAGS.clear();
        REGIONS.clear();
    }

    /** Defines a cuboid region (corners inclusive) that sets the named flag to a state. */
    public static void defineRegion(String world, int x1, int y1, int z1, int x2, int y2, int z2,
                                    String flagName, StateFlag.State state) {
        REGIONS.add(new Region(world, Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2),
                Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2), flagName.toLowerCase(Locale.ROOT), state));
    }

    public static FlagRegistry flagRegistry() {
        return REGISTRY;
    }

    public static WorldGuardPlatform platform() {
        return PLATFORM;
    }

    /** The flag's state at a location: DENY if any region there denies, else ALLOW if one allows, else its default. */
    public static StateFlag.State queryState(Location location, StateFlag flag) {
        // Priority is ignored here, so any DENY wins; in WorldGuard a higher-priority region
        // overrides lower ones.
        StateFlag.State result = null;
        for (Region region : REGIONS) {
            if (region.flag().equals(flag.getName().toLowerCase(Locale.ROOT)) && region.contains(location)) {
                if (region.state() == StateFlag.State.DENY) {
                    return StateFlag.State.DENY;
                }
                result = region.state();
            }
        }
        return result != null ? result : flag.getDefault();
    }
}
