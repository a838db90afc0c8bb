/*
 * Tests of job progression and payout scaling: level-ups across many levels with rewards, commands
 * and titles, prestige and its multiplier, and how permission and world multipliers combine. The
 * daily money cap and the rolling income limit are tested as well.
 */
package com.fenvania;

import org.junit.jupiter.api.Test;

import com.fenvania.api.FenvaNiaProvider;
import com.fenvania.manager.JobManager;
import com.fenvania.model.JobProgress;

import standin.StandInPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ProgressionTest extends JobsTestBase {

    @Test
    void levelUpsPayRewardsRunCommandsAndUnlockTitles() {
        StandInPlayer alex = server.join("Alex");
        run(alex, "fenvania join miner");
        console("fenvania admin set Alex miner 9");
        JobManager jobs = plugin.getJobManager();
        // Taking xpForLevel(n) as the XP from n - 1 to n, the sum over 10..25 takes level 9
        // exactly to 25, and the starting 10 is left over as XP.
        double xp = 10;
        for (int level = 10; level <= 25; level++) {
            xp += jobs.xpForLevel(level);
        }
        alex.clearMessages();
        FenvaNiaProvider.get().giveXp(alex, "miner", xp);
        server.tick(1);

        JobProgress miner = jobs.getData(alex.getUniqueId()).getProgress("miner");
        assertEquals(25, miner.getLevel());
        assertEquals(10, miner.getXp(), 1e-6);
        assertEquals(350, balance(alex), 1e-9);
        // One of the level rewards runs a console give command, which the server records among
        // dispatched commands.
        assertTrue(server.dispatched().contains("CONSOLE: give Alex minecraft:iron_pickaxe 1"),
                server.dispatched()::toString);
        String said = plain(String.join("\n", alex.messages()));
        assertTrue(said.contains("Miner level up! You are now level 25."), said);
        assertTrue(said.contains("New title in Miner: Skilled Miner"), said);
    }

    @Test
    void prestigeResetsLevelAndRaisesPayouts() {
        StandInPlayer alex = server.join("Alex");
        run(alex, "fenvania join miner");
        assertEquals("Reach level 100 in Miner to prestige.", say(alex, "fenvania prestige miner"));
        console("fenvania admin set Alex miner 100");
        // At level 100 even 1e9 XP adds no further level, since 100 is the highest level these
        // settings allow.
        FenvaNiaProvider.get().giveXp(alex, "miner", 1e9);
        assertEquals(100, plugin.getJobManager().getData(alex.getUniqueId()).getProgress("miner").getLevel());
        assertEquals("You prestiged in Miner! Prestige 1.", say(alex, "fenvania prestige miner"));
        JobProgress miner = plugin.getJobManager().getData(alex.getUniqueId()).getProgress("miner");
        assertEquals(1, miner.getLevel());
        // Prestige 1 gives x1.02, so a diamond pays 5 × 1.02 = 5.1 and gives 20 × 1.02 = 20.4 XP.
        assertTrue(say(alex, "fenvania prices miner").contains("(multiplier x1.02)"));
        assertTrue(act(alex, "DIAMOND_ORE"));
        assertEquals(5.1, balance(alex), 1e-9);
        assertEquals(20.4, miner.getXp(), 1e-9);

        // Prestige 10 is refused as the maximum. With prestige disabled, a job the player lacks
        // still gets the no-job reply, so that check comes first.
        console("fenvania admin setprestige Alex miner 10");
        assertEquals("Maximum prestige reached.", say(alex, "fenvania prestige miner"));
        config("prestige.enabled", false);
        assertEquals("Prestige is disabled.", say(alex, "fenvania prestige miner"));
        assertEquals("You don't have that job.", say(alex, "fenvania prestige farmer"));
    }

    @Test
    void bestPermissionAndWorldMultipliersScalePayouts() {
        // The world gives 2.0 and the two permissions give 1.25 and 1.5. Only the higher 1.5 is
        // used, so the multiplier is 2.0 × 1.5 = 3.00 and a diamond pays 5 × 3 = 15, not 5 × 3.75.
        config("multipliers.worlds.world", 2.0,
                "multipliers.permissions.fenvania.multiplier.vip", 1.25,
                "multipliers.permissions.fenvania.multiplier.mvp", 1.5);
        StandInPlayer alex = server.join("Alex");
        alex.addPermission("fenvania.multiplier.vip");
        alex.addPermission("fenvania.multiplier.mvp");
        run(alex, "fenvania join miner");
        assertTrue(say(alex, "fenvania prices miner").contains("(multiplier x3.00)"));
        assertTrue(act(alex, "DIAMOND_ORE"));
        assertEquals(15, balance(alex), 1e-9);
    }

    @Test
    void dailyCapLimitsMoneyButNotXp() {
        // Three diamonds would pay 15, but money stops at the limit of 7. All 3 × 20 = 60 XP is
        // kept, and the merged notice says the limit was reached.
        config("economy.daily-limit.enabled", true, "economy.daily-limit.default", 7);
        StandInPlayer alex = server.join("Alex");
        run(alex, "fenvania join miner");
        alex.clearMessages();
        for (int i = 0; i < 3; i++) {
            assertTrue(act(alex, "DIAMOND_ORE"));
        }
        server.tick(40);
        assertEquals(7, balance(alex), 1e-9);
        assertEquals(60, plugin.getJobManager().getData(alex.getUniqueId()).getProgress("miner").getXp(), 1e-9);
        assertEquals("+$7.00 | +60 XP (Miner) (limit reached)", plain(alex.lastMessage()));
    }

    @Test
    void incomeLimitCapsPayoutsInItsWindow() {
        // Two diamonds would pay 10, but the income limit holds the total at 6. The stats then
        // show $0.00 left, with the window resetting just under an hour later.
        config("income-limit.enabled", true, "income-limit.max-money", 6);
        StandInPlayer alex = server.join("Alex");
        run(alex, "fenvania join miner");
        act(alex, "DIAMOND_ORE");
        act(alex, "DIAMOND_ORE");
        assertEquals(6, balance(alex), 1e-9);
        server.join("Bob").setOp(true);
        String stats = plain(run(server.player("Bob"), "fenvania stats Alex"));
        assertTrue(stats.contains("Income left: $0.00 (resets in 59m"), stats);
    }
}
