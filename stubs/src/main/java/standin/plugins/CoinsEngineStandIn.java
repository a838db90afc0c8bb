// Part of the stand-in of CoinsEngine (tests and launcher only).
package standin.plugins;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import su.nightexpress.coinsengine.api.currency.Currency;

/** Currencies and per-player balances. */
public final class CoinsEngineStandIn {

    private static final Map<String, Currency> CURRENCIES = new ConcurrentHashMap<>();
    private static final Map<String, Double> BALANCES = new ConcurrentHashMap<>();

    private CoinsEngineStandIn() {
    }

    /** Forgets everything and creates the currency "coins". */
    public static void reset() {
        CURRENCIES.clear();
        BALANCES.clear();
        addCurrency("coins");
    }

    public static void addCurrency(String id) {
        CURRENCIES.putIfAbsent(id.toLowerCase(Locale.ROOT), new Currency(id.toLowerCase(Locale.ROOT)));
    }

    public static Currency currency(String id) {
        return id == null ? null : CURRENCIES.get(id.toLowerCase(Locale.ROOT));
    }

    public static double balance(UUID player, String currency) {
        return BALANCES.getOrDefault(currency + ":" + player, 0.0);
    }

    public static void add(UUID player, String currency, double amount) {
        BALANCES.merge(currency + ":" + player, amount, Double::sum);
    }
}
