/*
 * Pays out by running a configured console command with the player's name, UUID and amount
 * substituted in, and hands the dispatch to the global scheduler rather than running it inline. A
 * null or blank command makes the backend unavailable.
 */
package com.fenvania.economy;

import com.fenvania.api.economy.EconomyBackend;
import com.fenvania.scheduler.Scheduler;

import java.util.Locale;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;

/**
 * Command-based fallback: a payout executes the configured command from
 * console with placeholders filled in.
 */
public class CommandBackend implements EconomyBackend {

    private final Plugin plugin;
    private final Scheduler scheduler;
    private final String command;
    private final String format;

    public CommandBackend(Plugin plugin, Scheduler scheduler, String command, String format) {
        this.plugin = plugin;
        this.scheduler = scheduler;
        this.command = command;
        this.format = format;
    }

    @Override
    public String getId() {
        return "command";
    }

    @Override
    public boolean isAvailable() {
        return command != null && !command.isBlank();
    }

    @Override
    public boolean deposit(OfflinePlayer player, double amount) {
        // A player who never joined can have a null name, which could not fill %player%, so such
        // payouts are refused.
        if (!isAvailable() || player.getName() == null) {
            return false;
        }
        // An amount of 12.5 becomes "12.50" for %amount%, with Locale.ROOT keeping a dot
        // separator, and 13 for %amount_int% via Math.round.
        String line = command
                .replace("%player%", player.getName())
                .replace("%uuid%", player.getUniqueId().toString())
                .replace("%amount%", String.format(Locale.ROOT, "%.2f", amount))
                .replace("%amount_int%", String.valueOf(Math.round(amount)));
        // Console commands are dispatched on the global scheduler.
        scheduler.runGlobal(() -> plugin.getServer().dispatchCommand(
                plugin.getServer().getConsoleSender(), line));
        // True means only that the command was scheduled; its outcome is never observed.
        return true;
    }

    @Override
    public String format(double amount) {
        return format
                .replace("%amount%", String.format("%.2f", amount))
                .replace("%amount_int%", String.valueOf(Math.round(amount)));
    }
}
