package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;
import com.fenvania.manager.FeatureSettings;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * TRAVEL and ELYTRA: the distance a player moves is summed, and every
 * {@code travel.blocks-per-payout} blocks pay one unit (ELYTRA while gliding).
 */
public class TravelListener implements Listener {

    /** A longer step in one move is a jump (lag, a plugin moving the player) and is not counted. */
    private static final double MAX_STEP = 10.0;

    private final FenvaNiaPlugin plugin;
    /** Player -> blocks not yet paid, {walking, gliding}. */
    private final Map<UUID, double[]> distance = new ConcurrentHashMap<>();

    public TravelListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        FeatureSettings.Travel travel = plugin.getConfigManager().features().travel();
        Location from = event.getFrom();
        Location to = event.getTo();
        // Crossing worlds through a portal or teleport gives no step, since positions in different
        // worlds cannot be subtracted.
        if (!travel.enabled() || to == null || from.getWorld() != to.getWorld()) {
            return;
        }
        Player player = event.getPlayer();
        boolean gliding = player.isGliding();
        // Walking counts horizontal distance (falling is not travel); gliding counts all three axes.
        double dx = to.getX() - from.getX();
        double dy = gliding ? to.getY() - from.getY() : 0;
        double dz = to.getZ() - from.getZ();
        double step = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A step of zero is only a turn of the head. A longer step is dropped, not cut down to
        // MAX_STEP.
        if (step <= 0 || step > MAX_STEP) {
            return;
        }
        // Walking and gliding each keep their own remainder, so switching mode loses neither.
        double[] sums = distance.computeIfAbsent(player.getUniqueId(), uuid -> new double[2]);
        int mode = gliding ? 1 : 0;
        sums[mode] += step;
        // For example, at 50 blocks per payout a sum of 123.4 gives 2 units and leaves 23.4.
        int units = (int) (sums[mode] / travel.blocksPerPayout());
        if (units == 0) {
            return;
        }
        // The remainder carries over to the next payout.
        sums[mode] -= units * (double) travel.blocksPerPayout();
        // Keyed by the world name in upper case, e.g. world_nether becomes WORLD_NETHER.
        plugin.getActionProcessor().process(player, gliding ? ActionType.ELYTRA : ActionType.TRAVEL,
                to.getWorld().getName().toUpperCase(Locale.ROOT), null, units);
    }

    /** Drops the distance a player has not been paid for yet (on quit). */
    public void forget(UUID uuid) {
        distance.remove(uuid);
    }
}
