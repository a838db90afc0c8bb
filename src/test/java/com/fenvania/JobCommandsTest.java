/*
 * Command and menu tests for the jobs plugin, driven through the say, act and lore helpers of
 * JobsTestBase. They cover help and tab completion for each kind of sender, the per-player
 * language and payout-notification settings, and joining and leaving jobs under the job limit,
 * switch cooldown and level penalty. The main menu, price listings, top lists and stats are
 * covered as well. Replies are compared after passing through the inherited plain helper.
 */
package com.fenvania;

import java.util.List;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

import com.fenvania.gui.FenvaNiaGUI;
import com.fenvania.gui.JobInfoGUI;
import com.fenvania.gui.JobTopGUI;
import com.fenvania.gui.StatsGUI;

import standin.StandInPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JobCommandsTest extends JobsTestBase {

    @Test
    void helpLanguageAndNotifyToggle() {
        StandInPlayer alex = server.join("Alex");
        String help = say(alex, "fenvania help");
        // A player sees the player commands but not the admin reload line; only the console help
        // shows it.
        assertTrue(help.contains("/fenvania join|leave|info|prices|prestige <job>"), help);
        assertFalse(help.contains("admin reload"), help);
        assertTrue(plain(console("fenvania help")).contains("/fenvania admin reload"));
        // Tab completion also works under the jobs alias, and a player is not offered admin as a
        // subcommand.
        assertEquals(List.of("farmer", "fisherman"), server.tabComplete(alex, "jobs join f").stream().sorted().toList());
        assertFalse(server.tabComplete(alex, "fenvania ").contains("admin"));
        assertEquals(List.of("de", "en"), server.tabComplete(alex, "fenvania lang ").stream().sorted().toList());

        // After switching to de, later replies such as the join message come in German, and an
        // unknown language code is rejected in that language.
        assertEquals("Sprache auf de gesetzt.", say(alex, "fenvania lang de"));
        assertTrue(say(alex, "fenvania join miner").startsWith("Du bist jetzt"));
        assertEquals("Unbekannte Sprache: xx", say(alex, "fenvania lang xx"));

        // With notifications off, a paid diamond action sends nothing even after 40 ticks; once
        // they are on again, the payout line starts with +$5.00.
        assertEquals("Auszahlungsmeldungen ausgeschaltet.", say(alex, "fenvania togglenotify"));
        alex.clearMessages();
        assertTrue(act(alex, "DIAMOND_ORE"));
        server.tick(40);
        assertTrue(alex.messages().isEmpty(), alex.messages()::toString);
        assertEquals("Auszahlungsmeldungen eingeschaltet.", say(alex, "fenvania togglenotify"));
        assertTrue(act(alex, "DIAMOND_ORE"));
        server.tick(40);
        assertTrue(plain(alex.lastMessage()).startsWith("+$5.00"), alex.lastMessage());
    }

    @Test
    void joinAndLeaveKeepLimitCooldownAndPenalty() {
        StandInPlayer alex = server.join("Alex");
        assertEquals("You joined Miner.", say(alex, "fenvania join miner"));
        assertEquals("You already have that job.", say(alex, "fenvania join miner"));
        // The default limit is one job, so a second job is refused while miner is held.
        assertEquals("You can only have 1 job(s).", say(alex, "fenvania join farmer"));
        assertEquals("Unknown job: baker", say(alex, "fenvania join baker"));
        // Leaving at level 12 drops the job to 10; that reduced level is kept and comes back when
        // the job is joined again.
        console("fenvania admin set Alex miner 12");
        assertEquals("You left Miner (level 12 -> 10).", say(alex, "fenvania leave miner"));
        assertEquals("You don't have that job.", say(alex, "fenvania leave miner"));
        // Leaving starts a switch cooldown, so an immediate rejoin is refused.
        assertTrue(say(alex, "fenvania join miner").startsWith("You can change jobs again in "));

        // A permission mapped to a 0 second cooldown lets the same player rejoin at once, and the
        // archived level 10 comes back.
        config("job-switch-cooldown.permissions.fenvania.cooldown.vip", 0);
        alex.addPermission("fenvania.cooldown.vip");
        assertEquals("You joined Miner.", say(alex, "fenvania join miner"));
        assertEquals(10, plugin.getJobManager().getData(alex.getUniqueId()).getProgress("miner").getLevel());
    }

    @Test
    void mainMenuJoinsLeavesAndOpensDetails() {
        // In this setup slot 0 of the main menu is Miner and slot 2 is Farmer. A left click joins
        // or leaves a job and a right click opens its detail menu. The menu read after each click
        // shows the new state in its lore.
        StandInPlayer alex = server.join("Alex");
        run(alex, "fenvania");
        assertInstanceOf(FenvaNiaGUI.class, alex.openedInventory().getHolder());
        assertTrue(lore(alex.openedInventory(), 0).contains("Click to join"));

        alex.click(0, ClickType.LEFT);
        assertEquals("You joined Miner.", plain(alex.lastMessage()));
        Inventory menu = alex.openedInventory();
        assertTrue(lore(menu, 0).contains("Click to leave"), lore(menu, 0)::toString);
        assertTrue(lore(menu, 1).contains("Job limit reached"));
        alex.click(1, ClickType.LEFT);
        assertEquals("You can only have 1 job(s).", plain(alex.lastMessage()));
        alex.click(0, ClickType.LEFT);
        // Leaving at level 1 keeps level 1, and the menu then shows that level as archived.
        assertEquals("You left Miner (level 1 -> 1).", plain(alex.lastMessage()));
        assertTrue(lore(alex.openedInventory(), 0).contains("Archived level: 1"));

        alex.click(2, ClickType.RIGHT);
        assertInstanceOf(JobInfoGUI.class, alex.openedInventory().getHolder());
        assertEquals("Farmer", plain(alex.getOpenInventory().getTitle()));
    }

    @Test
    void infoAndPricesShowTheJobsRewards() {
        StandInPlayer alex = server.join("Alex");
        run(alex, "fenvania info miner");
        assertInstanceOf(JobInfoGUI.class, alex.openedInventory().getHolder());
        String prices = say(alex, "fenvania prices miner");
        // The price list shows the player's multiplier, x1.00 with no prestige or bonuses, and
        // gives each target's money and XP per action.
        assertTrue(prices.contains("Prices for Miner (multiplier x1.00)"), prices);
        assertTrue(prices.contains("STONE - $0.10 / 1 XP"), prices);
        // From the console, info returns the price lines as text instead of opening a menu.
        assertTrue(plain(console("fenvania info woodcutter")).contains("OAK_LOG - $0.30 / 2 XP"));
        assertEquals("Unknown job: nope", say(alex, "fenvania prices nope"));
    }

    @Test
    void topListsAndStats() {
        // Bob is set to level 7, quits, and the plugin reloads, so the top list must come from
        // stored data while Bob is offline.
        StandInPlayer alex = server.join("Alex");
        StandInPlayer bob = server.join("Bob");
        run(alex, "fenvania join miner");
        run(bob, "fenvania join miner");
        console("fenvania admin set Bob miner 7");
        server.quit("Bob");
        server.tick(1);
        console("fenvania admin reload");
        server.tick(1);

        assertTrue(say(alex, "fenvania top").contains("#1 Bob - level 7, prestige 0"));
        run(alex, "fenvania top miner");
        Inventory top = alex.openedInventory();
        assertInstanceOf(JobTopGUI.class, top.getHolder());
        assertEquals("#1 Bob", plain(top.getItem(0).getItemMeta().getDisplayName()));
        // Slot 26 of the top menu leads back to the main menu.
        alex.click(26, ClickType.LEFT);
        assertInstanceOf(FenvaNiaGUI.class, alex.openedInventory().getHolder());

        assertTrue(act(alex, "STONE"));
        run(alex, "fenvania stats");
        assertInstanceOf(StatsGUI.class, alex.openedInventory().getHolder());
        // One paid STONE action shows as one action in the stats menu.
        assertTrue(lore(alex.openedInventory(), 18).contains("Actions: 1"), lore(alex.openedInventory(), 18)::toString);
        // Viewing another player's stats needs permission. As op the request passes that check but
        // still fails while Bob is offline, and it works once Bob has joined again.
        assertEquals("You don't have permission.", say(alex, "fenvania stats Bob"));
        alex.setOp(true);
        assertEquals("Player Bob not found.", say(alex, "fenvania stats Bob"));
        server.join("Bob");
        assertTrue(say(alex, "fenvania stats Bob").contains("Miner: level 7 ("));
    }
}
