// Part of the stand-in of PlayerPoints (tests and launcher only).
package org.black_ixx.playerpoints;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Whole points per player, kept in memory. */
public class PlayerPointsAPI {

    private final Map<UUID, Integer> points = new ConcurrentHashMap<>();

    public synchronized boolean give(UUID player, int amount) {
        if (amount <= 0) {
            return false;
        }
        points.merge(player, amount, Integer::sum);
        return true;
    }

    /** Takes the points; false when the amount is not positive or the player has fewer. */
    public synchronized boolean take(UUID player, int amount) {
        int balance = look(player);
        if (amount <= 0 || balance < amount) {
            return false;
        }
        points.put(player, balance - amount);
        return true;
    }

    public int look(UUID player) {
        return points.getOrDefault(player, 0);
    }
}
