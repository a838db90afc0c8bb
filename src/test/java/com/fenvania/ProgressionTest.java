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
        assertEquals("You prestiged in Miner! Prestige 1.", say(alex, "fenvania prestige miner"));
        JobProgress miner = plugin.getJobManager().getData(alex.getUniqueId()).getProgress("miner");
        assertEquals(1, miner.getLevel());
        assertTrue(say(alex, "fenvania prices miner").contains("(multiplier x1.02)"));
        assertTrue(act(alex, "DIAMOND_ORE"));
        assertEquals(5.1, balance(alex), 1e-9);
        assertEquals(20.4, miner.getXp(), 1e-9);

        console("fenvania admin setprestige Alex miner 10");
        assertEquals("Maximum prestige reached.", say(alex, "fenvania prestige miner"));
        config("prestige.enabled", false);
        assertEquals("Prestige is disabled.", say(alex, "fenvania prestige miner"));
        assertEquals("You don't have that job.", say(alex, "fenvania prestige farmer"));
    }
}
