package com.fenvania.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;

/**
 * Anti-exploit cooldown per block position: a position pays at most once within the configured
 * seconds. Memory only; region threads and the async autosave share it.
 */
public class CooldownManager {

    /** "world:x:y:z" -> time of the last payout in millis */
    private final Map<String, Long> lastPaid = new ConcurrentHashMap<>();

    /**
     * True, and "now" recorded, when the position has not paid within {@code seconds}. A refused
     * attempt records nothing, so repeated tries do not extend the cooldown.
     */
    public boolean tryPay(Location location, int seconds) {
        // Seconds of 0 or below switch the cooldown off, and so does a location without a world.
        if (seconds <= 0 || location.getWorld() == null) {
            return true;
        }
        // Block coordinates, so every point inside one block shares its entry.
        String key = location.getWorld().getName() + ":" + location.getBlockX() + ":"
                + location.getBlockY() + ":" + location.getBlockZ();
        long now = System.currentTimeMillis();
        // Long arithmetic, because seconds * 1000 overflows an int above about 24 days.
        long window = seconds * 1000L;
        // An array, since the lambda cannot assign a local.
        boolean[] paid = {false};
        // compute makes the check and the record one atomic step per position.
        lastPaid.compute(key, (k, last) -> {
            if (last != null && now - last < window) {
                return last;
            }
            paid[0] = true;
            return now;
        });
        return paid[0];
    }

    /** Drops entries older than {@code seconds}. */
    public void cleanup(int seconds) {
        long cutoff = System.currentTimeMillis() - Math.max(0, seconds) * 1000L;
        // Negative seconds count as 0, so every entry up to now is dropped.
        lastPaid.values().removeIf(last -> last <= cutoff);
    }
}
