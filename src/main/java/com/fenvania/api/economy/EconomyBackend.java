package com.fenvania.api.economy;

import org.bukkit.OfflinePlayer;

/**
 * Economy backend registered by another plugin via
 * {@link com.fenvania.api.FenvaNiaApi#registerEconomyBackend(EconomyBackend)}.
 */
public interface EconomyBackend {

    /**
     * Identifier of the backend
     */
    String getId();

    /**
     * A backend that reports false here should not receive deposits.
     */
    boolean isAvailable();

    /**
     * Returns whether the deposit succeeded.
     */
    boolean deposit(OfflinePlayer player, double amount);

    /**
     * Turns an amount into text for display to players.
     */
    String format(double amount);
}
