// Part of the stand-in of Vault (tests and launcher only).
package standin.plugins;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.OfflinePlayer;

/**
 * In-memory Vault economy. Every player has an account; a named (non-player) account exists once
 * {@link #openAccount(String)} opened it.
 */
public class VaultEconomyStandIn implements Economy {

    private final Map<String, Double> balances = new HashMap<>();

    private static String key(OfflinePlayer player) {
        return "player:" + player.getUniqueId();
    }

    private static String key(String name) {
        return "name:" + name.toLowerCase(Locale.ROOT);
    }

    public synchronized void openAccount(String name) {
        balances.putIfAbsent(key(name), 0.0);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String format(double amount) {
        return String.format(Locale.ROOT, "$%,.2f", amount);
    }

    /** The balance of a named account, 0 when it does not exist. */
    public synchronized double getBalance(String name) {
        return balances.getOrDefault(key(name), 0.0);
    }

    public synchronized double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(key(player), 0.0);
    }

    @Override
    public synchronized boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    @Override
    public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0) {
            return new EconomyResponse(0, balance, ResponseType.FAILURE, "Cannot withdraw negative funds");
        }
        if (balance < amount) {
            return new EconomyResponse(0, balance, ResponseType.FAILURE, "Insufficient funds");
        }
        balances.put(key(player), balance - amount);
        return new EconomyResponse(amount, balance - amount, ResponseType.SUCCESS, null);
    }

    @Override
    public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        return deposit(key(player), amount);
    }

    @Override
    public synchronized EconomyResponse depositPlayer(String name, double amount) {
        if (!balances.containsKey(key(name))) {
            return new EconomyResponse(0, 0, ResponseType.FAILURE, "No account named " + name);
        }
        return deposit(key(name), amount);
    }

    private EconomyResponse deposit(String key, double amount) {
        double balance = balances.getOrDefault(key, 0.0);
        if (amount < 0) {
            return new EconomyResponse(0, balance, ResponseType.FAILURE, "Cannot deposit negative funds");
        }
        balances.put(key, balance + amount);
        return new EconomyResponse(amount, balance + amount, ResponseType.SUCCESS, null);
    }
}
