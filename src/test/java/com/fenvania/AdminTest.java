/*
 * Runs the admin subcommands from the console and from a player, then checks both the replies and
 * the stored job data. It covers level, XP and prestige edits for online and offline players,
 * quest resets, a config reload from disk, and a tax-fed server fund that survives a restart.
 */
package com.fenvania;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.fenvania.model.JobProgress;
import com.fenvania.model.PlayerJobData;

import standin.StandInPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AdminTest extends JobsTestBase {

    @Test
    void setCommandsEditOnlineAndOfflinePlayers() {
        StandInPlayer alex = server.join("Alex");
        run(alex, "fenvania join miner");
        // Alex has no admin permission, so the same command is refused from the player and
        // accepted from the console.
        assertEquals("You don't have permission.", say(alex, "fenvania admin set Alex miner 50"));
        assertEquals("Set level of Alex in Miner to 50.", plain(console("fenvania admin set Alex miner 50")));
        console("fenvania admin setxp Alex miner 42.5");
        console("fenvania admin setprestige Alex miner 3");
        JobProgress miner = plugin.getJobManager().getData(alex.getUniqueId()).getProgress("miner");
        assertEquals(50, miner.getLevel());
        assertEquals(42.5, miner.getXp());
        assertEquals(3, miner.getPrestige());
        assertEquals("Invalid number: lots", plain(console("fenvania admin set Alex miner lots")));
        assertEquals("Player Nobody not found.", plain(console("fenvania admin set Nobody miner 5")));

        // Alex quits first, so this edits an offline player. After he rejoins, farmer reads level
        // 12 even though he never joined farmer.
        server.quit("Alex");
        server.tick(1);
        console("fenvania admin set Alex farmer 12");
        server.tick(1);
        alex = server.join("Alex");
        assertEquals(12, plugin.getJobManager().getData(alex.getUniqueId()).getProgress("farmer").getLevel());
    }

    @Test
    void resetQuestsStartsFreshQuests() {
        StandInPlayer alex = server.join("Alex");
        run(alex, "fenvania join miner");
        assertEquals("Quests of Alex reset.", plain(console("fenvania admin resetquests Alex")));
        PlayerJobData data = plugin.getJobManager().getData(alex.getUniqueId());
        act(alex, "STONE");
        act(alex, "STONE");
        assertEquals(2, data.getQuests().get("mine_stone").getProgress());
        // data was fetched before this reset, so the reading of 0 shows that the reset reaches the
        // player data already loaded in memory.
        console("fenvania admin resetquests Alex");
        assertEquals(0, data.getQuests().get("mine_stone").getProgress());
    }

    @Test
    void reloadReadsTheEditedConfigFile() throws IOException {
        StandInPlayer alex = server.join("Alex");
        Path file = plugin.getDataFolder().toPath().resolve("config.yml");
        // Changes the STONE reward in config.yml on disk from 0.1 to 7 money; prices can show
        // $7.00 only if reload rereads the file.
        Files.writeString(file, Files.readString(file)
                .replace("STONE: {money: 0.1, xp: 1}", "STONE: {money: 7, xp: 1}"));
        assertEquals("FenvaNia reloaded.", plain(console("fenvania admin reload")));
        assertTrue(say(alex, "fenvania prices miner").contains("STONE - $7.00 / 1 XP"));
    }

    @Test
    void taxFillsTheFundThatAdminsPayFrom() {
        // No 'nobank' account is ever opened, and the 10% tax on the 5.00 diamond payout goes to
        // the plugin fund: Alex keeps 4.50 and the fund shows 0.50.
        config("economy.tax.enabled", true, "economy.tax.percent", 10, "economy.tax.fund-account", "nobank");
        StandInPlayer alex = server.join("Alex");
        run(alex, "fenvania join miner");
        assertTrue(act(alex, "DIAMOND_ORE"));
        assertEquals(4.5, balance(alex), 1e-9);
        assertEquals("Server fund: $0.50", plain(console("fenvania admin fund")));
        // Paying out 0.30 leaves 0.20 in the fund, so a request for 1 is refused; after the
        // restart the fund still holds 0.20, which shows it was persisted.
        assertEquals("Paid $0.30 from the fund to Alex.", plain(console("fenvania admin fund give Alex 0.3")));
        assertEquals(4.8, balance(alex), 1e-9);
        assertEquals("The fund only holds $0.20.", plain(console("fenvania admin fund give Alex 1")));
        restart();
        assertEquals("Server fund: $0.20", plain(console("fenvania admin fund")));
    }
}
