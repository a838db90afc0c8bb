/*
 * Tests contests, boosts and cron scheduling from start to finish. With the base rewards used
 * here, STONE pays 0.10 and DIAMOND_ORE 5.00, so each multiplier can be read off a single payout
 * measured by earn. The cron test calls CronExpression directly; the rest go through commands,
 * config edits and restarts.
 */
package com.fenvania;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

import com.fenvania.util.CronExpression;

import standin.StandInPlayer;
import standin.plugins.StandIns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ContestBoostTest extends JobsTestBase {

    /**
     * Measures one payout as a balance difference. The tick after the action lets anything applied
     * on the next tick show up before the balance is read.
     */
    private double earn(StandInPlayer player, String target) {
        double before = balance(player);
        act(player, target);
        server.tick(1);
        return balance(player) - before;
    }

    private StandInPlayer miner(String name) {
        StandInPlayer player = server.join(name);
        run(player, "fenvania join miner");
        return player;
    }

    @Test
    void adminContestRanksPlayersAndRewardsTheWinner() {
        StandInPlayer alex = miner("Alex");
        StandInPlayer bo = miner("Bo");
        assertEquals("No contest is running.", plain(console("fenvania admin contest status")));
        // Starts a 60-minute miner contest, announced to Alex as 1h; a second start while it runs
        // is refused.
        console("fenvania admin contest start miner 60");
        assertTrue(plain(String.join("\n", alex.messages())).contains("A Miner contest started! Duration 1h"),
                alex.messages()::toString);
        assertEquals("A contest is already running.", plain(console("fenvania admin contest start all 5")));

        earn(alex, "DIAMOND_ORE");
        earn(bo, "STONE");
        String standings = say(bo, "fenvania contest");
        // Standings rank players by money earned in the contest: Alex's diamond ore (5.00) is
        // ahead of Bo's stone (0.10).
        assertTrue(standings.contains("1. Alex - $5.00") && standings.contains("2. Bo - $0.10"), standings);

        double before = balance(alex);
        alex.clearMessages();
        // Stopping pays 500 to first place and dispatches the place-1 command; both are checked
        // after two ticks.
        console("fenvania admin contest stop");
        server.tick(2);
        assertEquals(before + 500, balance(alex), 1e-6);
        assertTrue(server.dispatched().stream().anyMatch(l -> l.endsWith("say Alex won place 1 of the contest")),
                server.dispatched()::toString);
        assertTrue(plain(String.join("\n", alex.messages())).contains("The Miner contest has ended!"));
        assertEquals("No contest is running.", say(bo, "fenvania contest"));
    }

    @Test
    void restoredContestEndsOnTimeAndPaysOfflineWinners() throws IOException {
        console("fenvania admin contest start all 30");
        UUID alex = miner("Alex").getUniqueId();
        earn(server.player("Alex"), "STONE");
        // Rewriting the saved end time to the current moment makes the restored contest already
        // due, so it has to end within the 20 ticks after startup. Alex is offline by then, and
        // the 500 still reaches his Vault account.
        server.stop();
        File file = new File(plugin.getDataFolder(), "contest.yml");
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(file);
        saved.set("end", System.currentTimeMillis());
        saved.save(file);
        startServer();
        assertTrue(plugin.getContestManager().isRunning());
        server.tick(20);
        assertFalse(plugin.getContestManager().isRunning());
        assertEquals(500, StandIns.vault(server).getBalance(server.getOfflinePlayer(alex)), 1e-9);
        assertTrue(server.dispatched().stream().anyMatch(l -> l.endsWith("say Alex won place 1 of the contest")));
    }

    @Test
    void scheduledContestStartsWhenItsCronMatches() {
        LocalDateTime now = LocalDateTime.now();
        String today = now.getDayOfWeek().name().substring(0, 3);
        // Removes the default weekend_miner schedule so only the two schedules below can start a
        // contest. 'later' fires 30 minutes away from the current minute and does not match now.
        // 'today' matches every minute of the current weekday by its three-letter name, so after
        // the restart and 20 ticks the running contest is farmer.
        plugin.getConfig().set("contests.schedule.weekend_miner", null);
        plugin.getConfig().set("contests.schedule.later.cron", (now.getMinute() + 30) % 60 + " * * * *");
        plugin.getConfig().set("contests.schedule.later.job", "woodcutter");
        plugin.getConfig().set("contests.schedule.today.cron", "* * * * " + today);
        plugin.getConfig().set("contests.schedule.today.job", "farmer");
        plugin.saveConfig();
        restart();
        assertFalse(plugin.getContestManager().isRunning());
        server.tick(20);
        assertTrue(plugin.getContestManager().isRunning());
        assertEquals("farmer", plugin.getContestManager().getJobId());
    }

    @Test
    void cronDayFieldsNamesAndRunWindowsFollowClassicCron() {
        // 1 June 2024 is a Saturday. In '0 18 1 * 7' both day fields are restricted, so either one
        // matching is enough: the 1st (by day) and Sunday the 2nd (7 is Sunday) match at 18:00,
        // while Monday the 3rd and 18:01 do not.
        LocalDateTime saturday = LocalDateTime.of(2024, 6, 1, 18, 0);
        CronExpression firstOrSunday = CronExpression.parse("0 18 1 * 7");
        assertTrue(firstOrSunday.matches(saturday) && firstOrSunday.matches(saturday.plusDays(1)));
        assertFalse(firstOrSunday.matches(saturday.plusDays(2)) || firstOrSunday.matches(saturday.plusMinutes(1)));
        // Here the day field starts with '*', so both day fields must match. Sunday the 9th is odd
        // (1 + 2×4) and matches at 18:30; even Sunday the 2nd and odd Saturday the 1st fail.
        CronExpression oddDaysOnSundays = CronExpression.parse("*/30 18 */2 JUN sun");
        assertTrue(oddDaysOnSundays.matches(LocalDateTime.of(2024, 6, 9, 18, 30)));
        assertFalse(oddDaysOnSundays.matches(saturday.plusDays(1)) || oddDaysOnSundays.matches(saturday));
        // From 19:59 with 120 minutes, the window is everything after 17:59, so 18:00 is found.
        // From 20:00 the window starts after 18:00 itself, and nothing matches.
        assertEquals(saturday, firstOrSunday.lastStartWithin(saturday.plusMinutes(119), 120));
        assertNull(firstOrSunday.lastStartWithin(saturday.plusMinutes(120), 120));
        // Each one is rejected: minute 60 is above 59, there are only four fields, day 0 is below
        // 1, range 5-1 is reversed, step 0 is not positive, and FOO is neither a month name nor a
        // number.
        for (String bad : List.of("60 * * * *", "* * * *", "* * 0 * *", "5-1 * * * *", "*/0 * * * *", "* * * FOO *")) {
            assertThrows(IllegalArgumentException.class, () -> CronExpression.parse(bad), bad);
        }
    }

    @Test
    void adminBoostMultipliesPayoutsUntilStopped() {
        StandInPlayer alex = miner("Alex");
        // A x2 boost for miner lasting 10 minutes is written to config.yml and doubles STONE from
        // 0.1 to 0.2. 'boost 1 0' stops it, and the payout drops back to 0.1.
        console("fenvania admin boost 2 10 miner");
        assertEquals("A x2.0 boost for miner is active for 10 minutes!", plain(alex.lastMessage()));
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "config.yml"));
        assertTrue(saved.getBoolean("multipliers.boost.active"));
        assertEquals(List.of("miner"), saved.getStringList("multipliers.boost.jobs"));
        assertEquals(0.2, earn(alex, "STONE"), 1e-9);
        assertTrue(say(alex, "fenvania prices woodcutter").contains("1.00"));

        assertEquals("The boost was stopped.", plain(console("fenvania admin boost 1 0")));
        assertEquals(0.1, earn(alex, "STONE"), 1e-9);
    }

    @Test
    void cronBoostEventsRunForTheirDuration() {
        // The cron fires daily at the minute 30 minutes ago. 'running' lasts 60 minutes, still
        // covers now and is announced; 'over' lasts 20, ended 10 minutes ago and is never
        // announced; the minute 61 in 'broken' is logged as invalid. Money x3 turns 0.1 into 0.3.
        LocalDateTime started = LocalDateTime.now().minusMinutes(30);
        String cron = started.getMinute() + " " + started.getHour() + " * * *";
        StandInPlayer alex = miner("Alex");
        config("boost-events.friday_evening", null,
                "boost-events.running.cron", cron, "boost-events.running.duration-minutes", 60,
                "boost-events.running.jobs", List.of("miner"), "boost-events.running.money", 3,
                "boost-events.over.cron", cron, "boost-events.over.duration-minutes", 20,
                "boost-events.broken.cron", "61 * * * *");
        String told = plain(String.join("\n", alex.messages()));
        assertTrue(told.contains("Boost running started for Miner: money x3, XP x2"), told);
        assertFalse(told.contains("Boost over"), told);
        assertTrue(server.log().stream().anyMatch(l -> l.contains("Invalid cron in boost-events.broken")));
        assertEquals(0.3, earn(alex, "STONE"), 1e-9);

        // Shortening 'running' to 20 minutes puts now outside its window, so it ends with a
        // message and STONE pays 0.1 again.
        config("boost-events.running.duration-minutes", 20);
        assertEquals("Boost running for Miner has ended.", plain(alex.lastMessage()));
        assertEquals(0.1, earn(alex, "STONE"), 1e-9);
    }

    @Test
    void boostItemsRaisePayoutsOfTheirJobs() {
        StandInPlayer alex = miner("Alex");
        ItemStack lucky = new ItemStack(Material.DIAMOND_PICKAXE);
        ItemMeta meta = lucky.getItemMeta();
        meta.setDisplayName("\u00a76lucky Pick");
        lucky.setItemMeta(meta);
        // Only the main hand counts: the named pick in the off hand leaves STONE at 0.1, while in
        // the main hand it pays 0.15, a 1.5 multiplier.
        alex.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND_PICKAXE));
        alex.getInventory().setItemInOffHand(lucky);
        assertEquals(0.1, earn(alex, "STONE"), 1e-9, "unnamed in the hand, named in the off hand");
        alex.getInventory().setItemInMainHand(lucky);
        assertEquals(0.15, earn(alex, "STONE"), 1e-9);
    }
}
