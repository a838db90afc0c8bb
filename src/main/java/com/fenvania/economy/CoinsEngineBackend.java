/*
 * Pays and charges a CoinsEngine currency without a compile-time dependency. The constructor looks
 * up the API class by name, fetches the currency object, and scans the API's public methods for
 * matching addBalance, removeBalance and getBalance overloads, storing each one as a Method. Later
 * calls invoke those stored methods statically, passing the currency object as an argument. When
 * the plugin is absent, the currency is unknown or binding fails, the fields stay null and
 * isAvailable reports false, so deposit returns false instead of throwing.
 */
package com.fenvania.economy;

import com.fenvania.api.economy.EconomyBackend;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * CoinsEngine adapter bound reflectively against the addon jar — no compile
 * dependency. Picks the plugin's configured currency by id and awards through
 * {@code CoinsEngineAPI.addBalance}.
 */
public class CoinsEngineBackend implements EconomyBackend {

    private final Plugin plugin;
    private final String id;
    private final String currencyId;

    private Method addByUuid;
    private Method addByPlayer;
    private Method removeByUuid;
    private Method balanceByUuid;
    private Object currency;

    public CoinsEngineBackend(Plugin plugin, String currencyId) {
        this.plugin = plugin;
        this.currencyId = currencyId;
        // The id embeds the currency, so backends for different currencies get distinct ids; for
        // example, currency "gems" gives "coinsengine:gems".
        this.id = "coinsengine:" + currencyId;

        // Without the plugin installed, the class lookup below would fail, so returning early
        // leaves every Method and the currency null.
        if (plugin.getServer().getPluginManager().getPlugin("CoinsEngine") == null) {
            return;
        }
        try {
            Class<?> api = Class.forName("su.nightexpress.coinsengine.api.CoinsEngineAPI");
            // getCurrency is invoked with a null receiver, which works only because it is static;
            // a null result means no such currency is configured.
            this.currency = api.getMethod("getCurrency", String.class).invoke(null, currencyId);
            if (this.currency == null) {
                plugin.getLogger().warning("CoinsEngine has no currency '" + currencyId + "'");
                return;
            }
            for (Method method : api.getMethods()) {
                if (!method.getName().equals("addBalance") || method.getParameterCount() != 3) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                // Testing the second parameter with isInstance against the fetched currency
                // accepts whatever declared type the currency object satisfies, and the amount
                // must be a primitive double.
                if (!params[1].isInstance(this.currency) || params[2] != double.class) {
                    continue;
                }
                if (params[0] == UUID.class) {
                    this.addByUuid = method;
                } else if (params[0] == Player.class) {
                    this.addByPlayer = method;
                }
            }
            // Withdrawal support: removeBalance if present, and a balance read.
            for (Method method : api.getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                // The length test comes first, so params[1] is never read for methods with fewer
                // than two parameters.
                if (params.length < 2 || params[0] != UUID.class || !params[1].isInstance(this.currency)) {
                    continue;
                }
                if (method.getName().equals("removeBalance") && params.length == 3 && params[2] == double.class) {
                    this.removeByUuid = method;
                }
                if (method.getName().equals("getBalance") && params.length == 2) {
                    this.balanceByUuid = method;
                }
            }
            if (this.addByUuid == null && this.addByPlayer == null) {
                plugin.getLogger().warning("CoinsEngine API has no usable addBalance method");
            }
        } catch (ReflectiveOperationException e) {
            plugin.getLogger().log(Level.WARNING, "CoinsEngine is installed but its API could not be bound", e);
            // Clearing the currency is what makes isAvailable report false after a failed bind.
            this.currency = null;
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean isAvailable() {
        return currency != null && (addByUuid != null || addByPlayer != null);
    }

    @Override
    public boolean deposit(OfflinePlayer player, double amount) {
        if (!isAvailable() || amount <= 0) {
            return false;
        }
        try {
            // The UUID overload is preferred because it also reaches offline players; with only
            // the Player overload bound, an offline player's payout is refused.
            if (addByUuid != null) {
                addByUuid.invoke(null, player.getUniqueId(), currency, amount);
                return true;
            }
            Player online = player.getPlayer();
            if (online == null) {
                return false;
            }
            addByPlayer.invoke(null, online, currency, amount);
            return true;
        } catch (ReflectiveOperationException e) {
            plugin.getLogger().log(Level.WARNING, "CoinsEngine payout failed", e);
            return false;
        }
    }

    public boolean withdraw(OfflinePlayer player, double amount) {
        if (currency == null || removeByUuid == null || balanceByUuid == null || amount <= 0) {
            return false;
        }
        try {
            // The balance is read first, so a withdrawal larger than the balance is refused rather
            // than sent. A non-Number result raises ClassCastException and is logged like a
            // reflection failure.
            double balance = ((Number) balanceByUuid.invoke(null, player.getUniqueId(), currency)).doubleValue();
            if (balance < amount) {
                return false;
            }
            removeByUuid.invoke(null, player.getUniqueId(), currency, amount);
            return true;
        } catch (ReflectiveOperationException | ClassCastException e) {
            plugin.getLogger().log(Level.WARNING, "CoinsEngine withdrawal failed", e);
            return false;
        }
    }

    @Override
    public String format(double amount) {
        // Two decimals followed by the currency id; for example, 12.5 in "gems" gives "12.50
        // gems".
        return String.format("%.2f %s", amount, currencyId);
    }
}
