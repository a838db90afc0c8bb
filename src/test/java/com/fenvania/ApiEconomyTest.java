/*
 * Exercises the public API and the payout path behind it. The provider and the Bukkit services
 * manager must hand back the same instance. A listener records the job events and cancels join,
 * leave, payout and prestige on demand. Payouts can also go through a command backend, fall back
 * to Vault when the configured backend is missing, or send their tax to a Vault account.
 */
package com.fenvania;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

import com.fenvania.api.ActionType;
import com.fenvania.api.FenvaNiaApi;
import com.fenvania.api.FenvaNiaProvider;
import com.fenvania.api.JoinResult;
import com.fenvania.api.event.JobJoinEvent;
import com.fenvania.api.event.JobLeaveEvent;
import com.fenvania.api.event.JobLevelUpEvent;
import com.fenvania.api.event.JobPayoutEvent;
import com.fenvania.api.event.JobPrestigeEvent;

import standin.StandInPlayer;
import standin.plugins.StandIns;
import standin.plugins.VaultEconomyStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ApiEconomyTest extends JobsTestBase {

    /**
     * Records every event it receives, in order. While cancel is set it vetoes join, leave, payout
     * and prestige; level-up events are only recorded.
     */
    public static class Spy implements Listener {
        boolean cancel;
        final List<Event> seen = new ArrayList<>();

        @EventHandler
        public void join(JobJoinEvent e) {
            seen.add(e);
            e.setCancelled(cancel);
        }

        @EventHandler
        public void leave(JobLeaveEvent e) {
            seen.add(e);
            e.setCancelled(cancel);
        }

        @EventHandler
        public void payout(JobPayoutEvent e) {
            seen.add(e);
            e.setCancelled(cancel);
            // Sets the payout to 1.5 on every payout event, cancelled or not, which is why the
            // later successful DIAMOND_ORE pays 1.5 instead of 5.
            e.setMoney(1.5);
        }

        @EventHandler
        public void prestige(JobPrestigeEvent e) {
            seen.add(e);
            e.setCancelled(cancel);
        }

        @EventHandler
        public void levelUp(JobLevelUpEvent e) {
            seen.add(e);
        }
    }

    @Test
    void providerAndServicesGiveTheApiThatPays() {
        FenvaNiaApi api = FenvaNiaProvider.get();
        assertSame(api, server.getServicesManager().load(FenvaNiaApi.class));
        StandInPlayer alex = server.join("Alex");
        // Before Alex joins miner, the action pays nothing and returns false.
        assertFalse(api.processAction(alex, ActionType.BREAK, "diamond_ore", null, 1));
        assertEquals(JoinResult.SUCCESS, api.joinJob(alex, "miner"));
        // An amount of 2 doubles the per-block reward: 2 × 5 = 10 money and 40 XP, that is 20 XP
        // per diamond ore.
        assertTrue(api.processAction(alex, ActionType.BREAK, "diamond_ore", null, 2));
        assertEquals(10, balance(alex), 1e-9);
        assertEquals(40, api.getPlayer(alex.getUniqueId()).orElseThrow().getJob("miner").orElseThrow().xp(), 1e-9);
    }

    @Test
    void jobEventsFireAndCancel() {
        FenvaNiaApi api = FenvaNiaProvider.get();
        Spy spy = new Spy();
        server.getPluginManager().registerEvents(spy, plugin);
        StandInPlayer alex = server.join("Alex");
        spy.cancel = true;
        assertEquals(JoinResult.CANCELLED, api.joinJob(alex, "miner"));
        spy.cancel = false;
        assertEquals(JoinResult.SUCCESS, api.joinJob(alex, "miner"));

        // With cancel set, the payout, the leave and the prestige are all vetoed. The balance
        // stays 0 and the level set by the admin command stays 100.
        spy.cancel = true;
        assertFalse(act(alex, "DIAMOND_ORE"));
        assertFalse(api.leaveJob(alex, "miner"));
        console("fenvania admin set Alex miner 100");
        run(alex, "fenvania prestige miner");
        assertEquals(0, balance(alex));
        assertEquals(100, api.getPlayer(alex.getUniqueId()).orElseThrow().getJob("miner").orElseThrow().level());

        spy.cancel = false;
        assertEquals("You prestiged in Miner! Prestige 1.", say(alex, "fenvania prestige miner"));
        assertTrue(act(alex, "DIAMOND_ORE"));
        assertEquals(1.5, balance(alex), 1e-9);
        api.giveXp(alex, "miner", api.xpForLevel(2));
        assertTrue(api.leaveJob(alex, "miner"));
        List<String> seen = spy.seen.stream().map(e -> e.getEventName()).toList();
        // Expected order: the cancelled join, then the successful one; the cancelled payout, leave
        // and prestige; the successful prestige and payout; the level-up from giveXp; and the
        // final leave. The admin set to 100 fires no level-up, so index 7 is the giveXp level-up
        // to level 2.
        assertEquals(List.of("JobJoinEvent", "JobJoinEvent", "JobPayoutEvent", "JobLeaveEvent", "JobPrestigeEvent",
                "JobPrestigeEvent", "JobPayoutEvent", "JobLevelUpEvent", "JobLeaveEvent"), seen);
        assertEquals(2, ((JobLevelUpEvent) spy.seen.get(7)).getNewLevel());
    }

    @Test
    void jobPaysThroughTheCommandBackend() {
        // Switches miner to the command economy. The payout is dispatched as a console command,
        // seen after one tick, and no Vault money is added.
        config("jobs.miner.economy", "command");
        StandInPlayer alex = server.join("Alex");
        run(alex, "fenvania join miner");
        assertTrue(act(alex, "DIAMOND_ORE"));
        server.tick(1);
        assertTrue(server.dispatched().contains("CONSOLE: eco give Alex 5.00"), server.dispatched()::toString);
        assertEquals(0, balance(alex));
    }

    @Test
    void unavailableJobBackendFallsBackToTheDefault() {
        // 'playerpoints' is unavailable, so both payouts go to Vault (2 × 5 = 10). The fallback
        // warning is logged once, not once per payout.
        config("jobs.miner.economy", "playerpoints");
        StandInPlayer alex = server.join("Alex");
        run(alex, "fenvania join miner");
        assertTrue(act(alex, "DIAMOND_ORE"));
        assertTrue(act(alex, "DIAMOND_ORE"));
        assertEquals(10, balance(alex), 1e-9);
        assertEquals(1, server.log().stream()
                .filter(l -> l.contains("Economy backend 'playerpoints' is not available; using 'vault'.")).count());
    }

    @Test
    void taxGoesToTheFundAccount() {
        // Because the fund account exists in Vault, the 10% tax (0.50 of 5) goes to that account
        // and the plugin's own fund stays at 0.
        VaultEconomyStandIn vault = StandIns.vault(server);
        vault.openAccount("bank");
        config("economy.tax.enabled", true, "economy.tax.percent", 10, "economy.tax.fund-account", "bank");
        StandInPlayer alex = server.join("Alex");
        run(alex, "fenvania join miner");
        assertTrue(act(alex, "DIAMOND_ORE"));
        assertEquals(4.5, balance(alex), 1e-9);
        assertEquals(0.5, vault.getBalance("bank"), 1e-9);
        assertEquals(0, plugin.getFundManager().getBalance());
    }
}
