// Part of the stand-in of the optional plugins (tests and launcher only).
package standin.plugins;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicePriority;

import standin.StandInServer;

/** Registers an optional plugin's stand-in in a server, with fresh state. */
public final class StandIns {

    private StandIns() {
    }

    /**
     * Registers the named plugin (WorldGuard, PlaceholderAPI, Vault, PlayerPoints, CoinsEngine, mcMMO, MythicMobs,
     * Towny, Lands, SimpleClans) and resets its state. Call it before loading the plugin under test.
     */
    public static Plugin enable(StandInServer server, String name) {
        switch (name) {
            case "WorldGuard" -> WorldGuardStandIn.reset();
            case "PlaceholderAPI" -> PlaceholderApiStandIn.reset();
            case "Vault" -> {
                Plugin vault = server.addStandInPlugin(name);
                server.getServicesManager().register(Economy.class, new VaultEconomyStandIn(), vault,
                        ServicePriority.Normal);
                return vault;
            }
            case "PlayerPoints" -> {
                return server.addStandInPlugin(name, new PlayerPointsStandIn());
            }
            case "CoinsEngine" -> CoinsEngineStandIn.reset();
            case "mcMMO" -> McMMOStandIn.reset();
            case "MythicMobs" -> {
            }
            case "Towny" -> TownyStandIn.reset();
            case "Lands" -> LandsStandIn.reset();
            case "SimpleClans" -> SimpleClansStandIn.reset();
            default -> throw new IllegalArgumentException("No stand-in for " + name);
        }
        return server.addStandInPlugin(name);
    }

    /** The Vault economy registered in the server's services manager (null without Vault). */
    public static VaultEconomyStandIn vault(StandInServer server) {
        return (VaultEconomyStandIn) server.getServicesManager().load(Economy.class);
    }
}
