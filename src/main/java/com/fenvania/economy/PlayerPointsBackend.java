/*
 * Pays and charges PlayerPoints through the plugin's own API object, found by calling getAPI on
 * the installed plugin instance and then binding give, take and look reflectively. Points are
 * whole numbers, so every amount is rounded before use. Payouts need only give, while withdrawals
 * also need take and look, and the class stays usable for payouts when those two cannot be found.
 */
package com.fenvania.economy;

import com.fenvania.api.economy.EconomyBackend;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;

/**
 * PlayerPoints adapter. Its API is plugin-specific, so it is bound reflectively
 * against the addon jar and is present only when the plugin is on the server.
 */
public class PlayerPointsBackend implements EconomyBackend {

    private final Plugin plugin;
    private Object api;
    private Method give;
    private Method take;
    private Method look;

    public PlayerPointsBackend(Plugin plugin) {
        this.plugin = plugin;
        Plugin points = plugin.getServer().getPluginManager().getPlugin("PlayerPoints");
        if (points == null) {
            return;
        }
        try {
            Object apiObject = points.getClass().getMethod("getAPI").invoke(points);
            this.api = apiObject;
            this.give = apiObject.getClass().getMethod("give", UUID.class, int.class);
            try {
                this.take = apiObject.getClass().getMethod("take", UUID.class, int.class);
                this.look = apiObject.getClass().getMethod("look", UUID.class);
            } catch (NoSuchMethodException ignored) {
                // withdraw checks take and look together, so a bind that found take but not look
                // still leaves withdrawals off.
                this.take = null; // withdrawals unavailable; payouts still work
            }
        } catch (ReflectiveOperationException e) {
            plugin.getLogger().log(Level.WARNING, "PlayerPoints is installed but its API could not be bound", e);
            this.api = null;
        }
    }

    @Override
    public String getId() {
        return "playerpoints";
    }

    @Override
    public boolean isAvailable() {
        return api != null;
    }

    @Override
    public boolean deposit(OfflinePlayer player, double amount) {
        // Rounding happens before the positivity check, so 0.4 becomes 0 and is refused, while 2.5
        // becomes 3.
        int points = (int) Math.round(amount);
        if (api == null || points <= 0) {
            return false;
        }
        try {
            // The Boolean that give returns is passed straight through as the success flag.
            return (Boolean) give.invoke(api, player.getUniqueId(), points);
        } catch (ReflectiveOperationException e) {
            plugin.getLogger().log(Level.WARNING, "PlayerPoints payout failed", e);
            return false;
        }
    }

    public boolean withdraw(OfflinePlayer player, double amount) {
        int points = (int) Math.round(amount);
        if (api == null || take == null || look == null || points <= 0) {
            return false;
        }
        try {
            // The balance is read first, so a request larger than the current points is refused
            // before take is called.
            int balance = (Integer) look.invoke(api, player.getUniqueId());
            if (balance < points) {
                return false;
            }
            return (Boolean) take.invoke(api, player.getUniqueId(), points);
        } catch (ReflectiveOperationException e) {
            plugin.getLogger().log(Level.WARNING, "PlayerPoints withdrawal failed", e);
            return false;
        }
    }

    @Override
    public String format(double amount) {
        // Rounds the same way as deposit, so 2.5 shows as "3 points".
        return Math.round(amount) + " points";
    }
}
