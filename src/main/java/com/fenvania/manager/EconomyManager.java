/*
 * Picks an economy backend for each call and delegates to it. resolve turns the id into a lookup
 * key, where null or blank means the default and anything else is lowercased, then calls find.
 * find prefers an external registration and otherwise builds a built-in through create and caches
 * it in builtIn. An unavailable backend falls back to the default, with one warning per id until
 * the next setup. Vault is reached only through the reflective VaultBackend, and withdrawals and
 * named accounts work only on specific backend classes.
 */
package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.economy.EconomyBackend;
import com.fenvania.economy.CoinsEngineBackend;
import com.fenvania.economy.CommandBackend;
import com.fenvania.economy.PlayerPointsBackend;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Picks the economy backend for each payout: {@code vault}, {@code command}, {@code playerpoints},
 * {@code coinsengine[:currency]} or one registered through the API. A null id means the default
 * backend ({@code economy.default-backend}); an unknown or unavailable one falls back to it.
 */
public class EconomyManager {

    private final FenvaNiaPlugin plugin;
    /** Built-in backends by id, created on first use and dropped by every setup. */
    private volatile Map<String, EconomyBackend> builtIn = new ConcurrentHashMap<>();
    /** Backends of other plugins; they survive setup and win over a built-in with the same id. */
    private final Map<String, EconomyBackend> external = new ConcurrentHashMap<>();
    /** Ids already warned about, so a fallback is logged once per setup. */
    private final Set<String> warned = ConcurrentHashMap.newKeySet();
    /**
     * Stays "vault" until setup reads the configured default.
     */
    private volatile String defaultId = "vault";

    public EconomyManager(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    public void setup() {
        setup(true);
    }

    /** Rebinds the built-in backends from the current config; {@code report} logs the result. */
    public void setup(boolean report) {
        defaultId = plugin.getConfigManager().features().economy().defaultBackend();
        // A new map is swapped in, so every built-in is rebuilt from the current config the next
        // time find asks for it.
        builtIn = new ConcurrentHashMap<>();
        warned.clear();
        if (!report) {
            return;
        }
        // This lookup already caches the default backend in the new map.
        EconomyBackend backend = find(defaultId);
        if (backend != null && backend.isAvailable()) {
            plugin.getLogger().info("Economy backend: " + backend.getId() + ".");
        } else {
            plugin.getLogger().warning("Economy backend '" + defaultId + "' is not available; money is not paid.");
        }
    }

    public void registerExternal(EconomyBackend backend) {
        // Stored lowercased because resolve lowercases every non-default id before lookup;
        // otherwise an id registered as "Gems" would never match.
        external.put(backend.getId().toLowerCase(Locale.ROOT), backend);
    }

    /** Deposits through the default backend. */
    public boolean deposit(OfflinePlayer player, double amount) {
        return deposit(player, amount, null);
    }

    public boolean deposit(OfflinePlayer player, double amount, String backendId) {
        EconomyBackend backend = resolve(backendId);
        // Short-circuits, so an amount of 0 or less, or no usable backend, returns false without
        // calling deposit.
        return amount > 0 && backend != null && backend.deposit(player, amount);
    }

    /** Takes money; only Vault, PlayerPoints and CoinsEngine can, the others refuse. */
    public boolean withdraw(OfflinePlayer player, double amount, String backendId) {
        EconomyBackend backend = resolve(backendId);
        // Only these three classes can withdraw; any other backend, such as the command one,
        // returns false.
        if (backend instanceof VaultBackend vault) {
            return vault.withdraw(player, amount);
        }
        if (backend instanceof PlayerPointsBackend points) {
            return points.withdraw(player, amount);
        }
        if (backend instanceof CoinsEngineBackend coins) {
            return coins.withdraw(player, amount);
        }
        return false;
    }

    /** Pays a named account (e.g. the tax fund). Only a Vault default backend has accounts. */
    public boolean depositAccount(String account, double amount) {
        if (account == null || account.isBlank() || amount <= 0) {
            return false;
        }
        // resolve(null) gives the default backend or null, so with a non-Vault default this is
        // always false.
        return resolve(null) instanceof VaultBackend vault && vault.depositAccount(account, amount);
    }

    public String format(double amount) {
        return format(amount, null);
    }

    public String format(double amount, String backendId) {
        EconomyBackend backend = resolve(backendId);
        // With no usable backend, 3.5 is formatted to two decimals as "3.50" in an English locale.
        return backend != null ? backend.format(amount) : String.format("%.2f", amount);
    }

    /** The backend for an id (null = default), falling back to the default; null if none works. */
    private EconomyBackend resolve(String backendId) {
        // Examples: "PlayerPoints" becomes "playerpoints", and null or "  " becomes defaultId,
        // which is used as configured and not lowercased.
        String id = backendId == null || backendId.isBlank() ? defaultId : backendId.toLowerCase(Locale.ROOT);
        EconomyBackend backend = find(id);
        if (backend != null && backend.isAvailable()) {
            return backend;
        }
        // warned.add is false for a repeat id, so each fallback is logged once per setup; the
        // default itself is reported by setup instead.
        if (!id.equals(defaultId) && warned.add(id)) {
            plugin.getLogger().warning("Economy backend '" + id + "' is not available; using '" + defaultId + "'.");
        }
        // When the requested id already is the default there is nothing else to try, so the result
        // is null.
        EconomyBackend fallback = id.equals(defaultId) ? null : find(defaultId);
        return fallback != null && fallback.isAvailable() ? fallback : null;
    }

    private EconomyBackend find(String id) {
        EconomyBackend backend = external.get(id);
        // If create returns null for an unknown id, computeIfAbsent stores nothing, so that id is
        // retried on each call and keeps returning null.
        return backend != null ? backend : builtIn.computeIfAbsent(id, this::create);
    }

    private EconomyBackend create(String id) {
        FeatureSettings.Economy settings = plugin.getConfigManager().features().economy();
        // Checked before the switch, which only matches whole ids; for example "coinsengine:gems"
        // uses the currency "gems".
        if (id.startsWith("coinsengine:")) {
            return new CoinsEngineBackend(plugin, id.substring("coinsengine:".length()));
        }
        return switch (id) {
            // The constructor looks up the Vault service only once. If no economy had registered
            // yet, this instance stays unavailable until setup replaces the cache.
            case "vault" -> new VaultBackend();
            case "command" -> new CommandBackend(plugin, plugin.getScheduler(), settings.command(),
                    settings.commandFormat());
            case "playerpoints" -> new PlayerPointsBackend(plugin);
            case "coinsengine" -> new CoinsEngineBackend(plugin, settings.coinsEngineCurrency());
            default -> null;
        };
    }

    /**
     * Vault's economy, found in the services manager and called by reflection, so there is no
     * compile dependency on Vault.
     */
    private final class VaultBackend implements EconomyBackend {

        private Object economy;
        private Method isEnabled;
        private Method depositPlayer;
        private Method depositName;
        private Method withdrawPlayer;
        private Method has;
        private Method format;
        private Method success;

        /**
         * On every early return, economy stays null, so isAvailable reports false.
         */
        VaultBackend() {
            Class<?> type;
            try {
                type = Class.forName("net.milkbowl.vault.economy.Economy");
            } catch (ClassNotFoundException | LinkageError e) {
                return; // Vault is not installed
            }
            RegisteredServiceProvider<?> registration =
                    plugin.getServer().getServicesManager().getRegistration(type);
            if (registration == null) {
                return; // no economy plugin has registered yet
            }
            try {
                isEnabled = type.getMethod("isEnabled");
                depositPlayer = type.getMethod("depositPlayer", OfflinePlayer.class, double.class);
                depositName = type.getMethod("depositPlayer", String.class, double.class);
                withdrawPlayer = type.getMethod("withdrawPlayer", OfflinePlayer.class, double.class);
                has = type.getMethod("has", OfflinePlayer.class, double.class);
                format = type.getMethod("format", double.class);
                // The success accessor is looked up on the return type of depositPlayer and is
                // then used on the responses of all three transaction methods.
                success = depositPlayer.getReturnType().getMethod("transactionSuccess");
                // Assigned last, so if any method lookup fails, economy remains null and the
                // backend counts as unavailable.
                economy = registration.getProvider();
            } catch (ReflectiveOperationException e) {
                plugin.getLogger().log(Level.WARNING, "Vault is installed but its economy API could not be bound", e);
            }
        }

        @Override
        public String getId() {
            return "vault";
        }

        @Override
        public boolean isAvailable() {
            try {
                return economy != null && (Boolean) isEnabled.invoke(economy);
            } catch (ReflectiveOperationException e) {
                return false;
            }
        }

        @Override
        public boolean deposit(OfflinePlayer player, double amount) {
            return succeeded(depositPlayer, player, amount);
        }

        boolean depositAccount(String account, double amount) {
            return succeeded(depositName, account, amount);
        }

        boolean withdraw(OfflinePlayer player, double amount) {
            try {
                // Checks the balance first, so a short balance returns false without starting a
                // transaction.
                return amount > 0 && (Boolean) has.invoke(economy, player, amount)
                        && succeeded(withdrawPlayer, player, amount);
            } catch (ReflectiveOperationException e) {
                plugin.getLogger().log(Level.WARNING, "Vault withdrawal failed", e);
                return false;
            }
        }

        private boolean succeeded(Method method, Object target, double amount) {
            if (economy == null || amount <= 0) {
                return false;
            }
            try {
                Object response = method.invoke(economy, target, amount);
                // A null response is counted as a failed transaction.
                return response != null && (Boolean) success.invoke(response);
            } catch (ReflectiveOperationException e) {
                plugin.getLogger().log(Level.WARNING, "Vault transaction failed", e);
                return false;
            }
        }

        @Override
        public String format(double amount) {
            try {
                return (String) format.invoke(economy, amount);
            } catch (ReflectiveOperationException e) {
                // Uses the same two-decimal fallback as EconomyManager.format when the reflective
                // call fails.
                return String.format("%.2f", amount);
            }
        }
    }
}
