/*
 * Stores the time of each player's most recent activity in a concurrent map and reports a player
 * as AFK once that time is older than the configured timeout; until a player's first activity is
 * recorded, they count as active.
 */
package com.fenvania.manager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Rastreia a atividade dos jogadores para o filtro de AFK. */
public class AfkTracker {

    private final ConfigManager config;
    private final Map<UUID, Long> lastActive = new ConcurrentHashMap<>();

    public AfkTracker(ConfigManager config) {
        this.config = config;
    }

    public void markActive(UUID uuid) {
        lastActive.put(uuid, System.currentTimeMillis());
    }

    public boolean isAfk(UUID uuid) {
        FeatureSettings.Afk settings = config.features().afk();
        if (!settings.enabled()) {
            return false;
        }
        Long last = lastActive.get(uuid);
        if (last == null) {
            return false; // sem atividade registrada ainda → trata como ativo
        }
        // The comparison is strict, so with a 300 s timeout exactly 300000 ms of inactivity still
        // counts as active. 1000L makes the product a long.
        return System.currentTimeMillis() - last > settings.timeoutSeconds() * 1000L;
    }

    public void forget(UUID uuid) {
        lastActive.remove(uuid);
    }
}
