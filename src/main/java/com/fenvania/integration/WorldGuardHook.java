package com.fenvania.integration;

import com.fenvania.FenvaNiaPlugin;

import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Soft-dependency bridge to WorldGuard.
 *
 * <p>There is no hard dependency: the WorldGuard calls live in {@link WorldGuardFlag}, and that
 * whole class is only linked when {@link #register()} finds WorldGuard on the server.
 */
public class WorldGuardHook {

    private final FenvaNiaPlugin plugin;

    private WorldGuardFlag flag;

    public WorldGuardHook(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Registers the flag if WorldGuard is there. */
    public void register() {
        if (plugin.getServer().getPluginManager().getPlugin("WorldGuard") == null) {
            return;
        }
        try {
            // First use of WorldGuardFlag, so it is linked only after the presence check above.
            flag = new WorldGuardFlag();
            plugin.getLogger().info("Registered the WorldGuard flag " + WorldGuardFlag.NAME + ".");
        } catch (Throwable t) {
            plugin.getLogger().log(Level.WARNING, "Could not register the WorldGuard flag " + WorldGuardFlag.NAME, t);
            flag = null;
        }
    }

    public boolean isActive() {
        return flag != null;
    }

    /**
     * Whether this position may pay out. Missing WorldGuard, a feature left off in config and a
     * broken WorldGuard all mean the same thing: ALLOW.
     */
    public boolean allowsPayout(Player player, Location location) {
        // Checked per call, so toggling the config feature takes effect without re-registering.
        if (flag == null || !plugin.getConfigManager().features().antiExploit()
                .worldGuardFlag()) {
            return true;
        }
        try {
            return flag.allows(player, location);
        } catch (Throwable t) {
            // Log once and stop asking.
            plugin.getLogger().log(Level.WARNING,
                    "WorldGuard flag check failed, the flag is ignored until restart", t);
            // Dropping the flag makes every later call take the early ALLOW path.
            flag = null;
            return true;
        }
    }
}
