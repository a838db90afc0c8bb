/*
 * earned compares a player's money and job XP with the totals recorded at its previous call, so
 * each check covers only the steps since then; the first call compares against zero. seenMoney is
 * one value rather than one per player, so it is meaningful for a single tracked player.
 */
package com.fenvania.listener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.event.Event;

import standin.StandInPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** Fires host events at players holding jobs and checks what each step earned. */
abstract class ActionsTestBase extends ListenerTestBase {

    private double seenMoney;
    private final Map<String, Double> seenXp = new HashMap<>();

    StandInPlayer worker(String name, String job, String secondJob) {
        // A zero switch cooldown lets the second job be joined at once, and jobs.limit.2 allows
        // holding two jobs.
        config("job-switch-cooldown.default-seconds", 0);
        StandInPlayer player = worker(name, job);
        player.addPermission("jobs.limit.2");
        run(player, "fenvania join " + secondJob);
        player.clearMessages();
        return player;
    }

    void fire(Event event) {
        server.getPluginManager().callEvent(event);
    }

    /** Money and job XP earned since the last check, and the payout line shown for them (none when 0). */
    void earned(StandInPlayer player, String job, double money, double xp) {
        // Waits 31 ticks before reading balances and the last message, so that payouts shown after
        // the action are included.
        server.tick(31);
        assertEquals(0, server.errors().size(), () -> server.errors().toString());
        assertEquals(money, balance(player) - seenMoney, 1e-9, "money");
        assertEquals(xp, xp(player, job) - seenXp.getOrDefault(job, 0.0), 1e-9, "xp");
        seenMoney = balance(player);
        seenXp.put(job, xp(player, job));
        String line = player.lastMessage();
        // For money 0.5 the first word of the line must be +$0.50; when no money was earned there
        // must be no message at all.
        if (money > 0) {
            assertEquals(String.format(Locale.ROOT, "+$%.2f", money), plain(line).split(" ")[0], line);
        } else {
            assertNull(line, line);
        }
        player.clearMessages();
    }
}
