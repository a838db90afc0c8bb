// Part of the stand-in of CoinsEngine (tests and launcher only).
package su.nightexpress.coinsengine.api;

import java.util.UUID;

import standin.plugins.CoinsEngineStandIn;
import su.nightexpress.coinsengine.api.currency.Currency;

public final class CoinsEngineAPI {

    private CoinsEngineAPI() {
    }

    /** The currency with that id, or null. */
    public static Currency getCurrency(String id) {
        return CoinsEngineStandIn.currency(id);
    }

    public static double getBalance(UUID player, Currency currency) {
        return CoinsEngineStandIn.balance(player, currency.getId());
    }

    public static void addBalance(UUID player, Currency currency, double amount) {
        CoinsEngineStandIn.add(player, currency.getId(), amount);
    }

    /** Takes the amount, never below zero. */
    public static void removeBalance(UUID player, Currency currency, double amount) {
        CoinsEngineStandIn.add(player, currency.getId(), -Math.min(amount, getBalance(player, currency)));
    }
}
