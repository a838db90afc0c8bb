/*
 * Tests of payout notifications and the Discord webhook. The first test checks that payouts close
 * together are merged into one line on the display chosen by notifications.payout-display, reading
 * what was shown from the server log. The webhook test runs a local HTTP server and reads the JSON
 * bodies the plugin posts to it.
 */
package com.fenvania;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import standin.StandInPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NotifyTest extends JobsTestBase {

    private StandInPlayer miner() {
        StandInPlayer alex = server.join("Alex");
        run(alex, "fenvania join miner");
        return alex;
    }

    /**
     * Keeps only the log lines for Alex's display of the given kind, such as "(action bar)", in
     * plain form.
     */
    private List<String> shown(String kind) {
        return server.log().stream().filter(l -> l.startsWith("[Alex] " + kind)).map(JobsTestBase::plain).toList();
    }

    @Test
    void payoutsFoldIntoOneLineOnTheChosenDisplay() {
        StandInPlayer alex = miner();
        // Two STONE actions one tick apart, each worth $0.10 and 1 XP, come out as a single line
        // of +$0.20 and +2 XP once 30 ticks have passed.
        act(alex, "STONE");
        server.tick(1);
        act(alex, "STONE");
        server.tick(30);
        assertEquals(List.of("[Alex] (action bar) +$0.20 | +2 XP (Miner)"), shown("(action bar)"));

        config("notifications.payout-display", "CHAT");
        act(alex, "COAL_ORE");
        server.tick(31);
        assertEquals("+$0.50 | +3 XP (Miner)", plain(alex.lastMessage()));

        // After the switch to BOSSBAR the action bar count stays at 1, so the new payout goes only
        // to the boss bar.
        config("notifications.payout-display", "BOSSBAR");
        act(alex, "STONE");
        server.tick(31);
        assertEquals(List.of("[Alex] (boss bar) +$0.10 | +1 XP (Miner)"), shown("(boss bar)"));
        assertEquals(1, shown("(action bar)").size());
    }

    @Test
    void discordWebhookGetsMilestonesAndContestWinners() throws IOException, InterruptedException {
        BlockingQueue<String> posts = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port; the handler queues each request body and
        // answers 204 with no body.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/hook", exchange -> {
            posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        http.start();
        try {
            // An xp-base of 1.0, with level 2 set as a milestone, means three STONE actions raise
            // the miner to level 2 and trigger one webhook post.
            config("discord.enabled", true, "discord.webhook-url", "http://127.0.0.1:" + http.getAddress().getPort() + "/hook",
                    "discord.milestone-levels", List.of(2), "xp-curve.xp-base", 1.0);
            StandInPlayer alex = miner();
            for (int i = 0; i < 3; i++) {
                act(alex, "STONE");
            }
            server.tick(1);
            assertTrue(plain(String.join("\n", alex.messages())).contains("Miner level up! You are now level 2."));
            // The handler runs on the HTTP server's thread, so poll waits up to five seconds for
            // the body to arrive.
            assertEquals("{\"username\":\"FenvaNia\",\"content\":\"**Alex** reached level 2 as Miner.\"}",
                    posts.poll(5, TimeUnit.SECONDS));

            // A contest in which Alex makes one STONE action names Alex as winner when it stops.
            console("fenvania admin contest start miner 10");
            act(alex, "STONE");
            console("fenvania admin contest stop");
            server.tick(1);
            assertEquals("{\"username\":\"FenvaNia\",\"content\":\"The Miner contest is over. Winner: **Alex**\"}",
                    posts.poll(5, TimeUnit.SECONDS));
            assertFalse(server.log().stream().anyMatch(l -> l.contains("Discord webhook")));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            http.stop(0);
        }
    }
}
