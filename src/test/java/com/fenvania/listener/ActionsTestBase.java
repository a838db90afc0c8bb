package com.fenvania.listener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.event.Event;

import com.fenvania.ServerTest;

import standin.StandInPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** Fires host events at players holding jobs and checks what each step earned. */
abstract class ActionsTestBase extends ServerTest {

    private double seenMoney;
    private final Map<String, Double> seenXp = new HashMap<>();

    StandInPlayer worker(String name, String... jobs) {
        StandInPlayer player = server.join(name);
        player.addPermission("jobs.limit." + jobs.length);
        server.tick(2);
        for (String job : jobs) {
            run(player, "fenvania join " + job);
        }
        player.clearMessages();
        return player;
    }

    void config(Object... pathValues) {
        for (int i = 0; i < pathValues.length; i += 2) {
            plugin.getConfig().set((String) pathValues[i], pathValues[i + 1]);
        }
        plugin.saveConfig();
        console("fenvania admin reload");
    }

    void fire(Event event) {
        server.getPluginManager().callEvent(event);
    }

    /** Money and job XP earned since the last check, and the payout line shown for them (none when 0). */
    void earned(StandInPlayer player, String job, double money, double xp) {
        server.tick(31);
        assertEquals(0, server.errors().size(), () -> server.errors().toString());
        assertEquals(money, balance(player) - seenMoney, 1e-9, "money");
        double total = plugin.getJobManager().getData(player.getUniqueId()).getProgress(job).getXp();
        assertEquals(xp, total - seenXp.getOrDefault(job, 0.0), 1e-9, "xp");
        seenMoney = balance(player);
        seenXp.put(job, total);
        String line = player.lastMessage();
        if (money > 0) {
            assertEquals(String.format(Locale.ROOT, "+$%.2f", money), line.replaceAll("§.", "").split(" ")[0], line);
        } else {
            assertNull(line, line);
        }
        player.clearMessages();
    }
}
