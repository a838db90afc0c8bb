package com.fenvania.manager;

import com.fenvania.api.ActionType;
import com.fenvania.util.Balance;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Estado runtime do sistema de balanceamento: janelas de diminishing returns por
 * jogador/trabalho e contadores globais de taxa por ação para preços dinâmicos.
 */
public class BalanceManager {

    /** diminishing: quantidade de ações na janela atual por jogador+trabalho. */
    private static final class Window {
        /**
         * Window start in millis; zero on a new window, so the first recorded action always resets
         * it.
         */
        long start;
        long count;
    }

    /** supply/demand: taxa por ação, acumulada com decaimento e meia-vida. */
    private static final class Counter {
        double value;   // acumulado ponderado (ações)
        long updated;   // última atualização em millis
    }

    private final ConfigManager config;
    private final Map<String, Window> windows = new ConcurrentHashMap<>();
    private final Map<String, Counter> counters = new ConcurrentHashMap<>();

    public BalanceManager(ConfigManager config) {
        this.config = config;
    }

    // === Diminishing returns ===

    /** Fator a aplicar na próxima ação do jogador neste trabalho. */
    public double diminishingFactor(UUID uuid, String jobId) {
        FeatureSettings.Diminishing settings = config.features().diminishing();
        if (!settings.enabled()) {
            return 1.0;
        }
        // Keys are uuid + "|" + jobId; forget relies on that prefix form.
        Window window = windows.get(uuid + "|" + jobId);
        if (window == null) {
            return 1.0;
        }
        // Locks the window so count and start are read together against a concurrent
        // recordPlayerAction.
        synchronized (window) {
            if (System.currentTimeMillis() - window.start > settings.windowSeconds() * 1000L) {
                return 1.0; // janela expirada
            }
            // Uses count + 1 because the factor applies to the action about to be made, before it
            // is recorded.
            return Balance.diminishingFactor(window.count + 1, settings.freeActions(),
                    settings.step(), settings.reductionPerStep(), settings.minimumFactor());
        }
    }

    /** Conta uma ação na janela. */
    public void recordPlayerAction(UUID uuid, String jobId) {
        FeatureSettings.Diminishing settings = config.features().diminishing();
        if (!settings.enabled()) {
            return;
        }
        Window window = windows.computeIfAbsent(uuid + "|" + jobId, k -> new Window());
        long now = System.currentTimeMillis();
        synchronized (window) {
            // An expired window restarts at this action rather than sliding, so counts drop to
            // zero at once.
            if (now - window.start > settings.windowSeconds() * 1000L) {
                window.start = now;
                window.count = 0;
            }
            window.count++;
        }
    }

    // === Supply/demand ===

    /** Fator de preço atual para uma ação (baseado na oferta acumulada recente). */
    public double priceFactor(ActionType type, String identifier) {
        FeatureSettings.DynamicPrices settings = config.features().dynamicPrices();
        if (!settings.enabled()) {
            return 1.0;
        }
        return Balance.priceFactor(ratePerHour(type, identifier), settings.expectedPerHour(),
                settings.elasticity(), settings.minFactor(), settings.maxFactor());
    }

    /** Taxa por hora atual (com decaimento aplicado) para uma ação. */
    public double ratePerHour(ActionType type, String identifier) {
        FeatureSettings.DynamicPrices settings = config.features().dynamicPrices();
        Counter counter = counters.get(type.name() + ":" + identifier);
        if (counter == null) {
            return 0.0;
        }
        synchronized (counter) {
            // Decays the stored value up to now without writing it back, so reads never change the
            // counter.
            double value = Balance.decay(counter.value,
                    System.currentTimeMillis() - counter.updated,
                    settings.halfLifeMinutes() * 60000.0);
            return Balance.ratePerHour(value, settings.halfLifeMinutes());
        }
    }

    /** Registra {@code amount} ações paga(s) do tipo para a economia agregada. */
    public void recordServerAction(ActionType type, String identifier, int amount) {
        FeatureSettings.DynamicPrices settings = config.features().dynamicPrices();
        if (!settings.enabled()) {
            return;
        }
        // Keys are type name + ":" + identifier, shared with ratePerHour and cleanup.
        Counter counter = counters.computeIfAbsent(type.name() + ":" + identifier, k -> new Counter());
        long now = System.currentTimeMillis();
        synchronized (counter) {
            // Decay is applied before adding the new amount so older actions lose weight by
            // elapsed time.
            counter.value = Balance.decay(counter.value, now - counter.updated,
                    settings.halfLifeMinutes() * 60000.0) + amount;
            counter.updated = now;
        }
    }

    public void forget(UUID uuid) {
        String prefix = uuid + "|";
        windows.keySet().removeIf(key -> key.startsWith(prefix));
    }

    /** Remove contadores zerados e janelas expiradas. */
    public void cleanup() {
        FeatureSettings.DynamicPrices settings = config.features().dynamicPrices();
        long now = System.currentTimeMillis();
        counters.entrySet().removeIf(entry -> {
            Counter counter = entry.getValue();
            synchronized (counter) {
                // Counters whose decayed value falls under 0.01 actions are dropped; a later
                // action recreates them from zero.
                return Balance.decay(counter.value, now - counter.updated,
                        settings.halfLifeMinutes() * 60000.0) < 0.01;
            }
        });
        long window = config.features().diminishing().windowSeconds() * 1000L;
        // Reads start without the window lock; a window removed here while being recorded is
        // simply recreated.
        windows.entrySet().removeIf(entry -> now - entry.getValue().start > window);
    }
}
