/*
 * Checks session, chat and sign listeners. Quitting drops the player's job data from the cache and
 * rejoining loads it back. Chat lines get the primary job's title once chat is enabled, and an
 * open editor prompt takes one chat line. Job signs are created and broken only by an op and run
 * their command for whoever clicks them. Players move to (x, 64, 0), and results are read from the
 * plugin's managers and the players' last messages.
 */
package com.fenvania.listener;

import com.fenvania.model.PlayerJobData;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SessionChatSignTest extends ListenerTestBase {

    private void walk(StandInPlayer player, double x) {
        player.move(new Location(server.world("world"), x, 64, 0));
    }

    private PlayerJobData data(StandInPlayer player) {
        return plugin.getJobManager().getData(player.getUniqueId());
    }

    /**
     * Joins a player named Admin and makes it an op; the sign test relies on this for the rights
     * Bob lacks.
     */
    private StandInPlayer admin() {
        StandInPlayer admin = server.join("Admin");
        admin.setOp(true);
        return admin;
    }

    @Test
    void quitSavesTheJobsAndTheNextJoinLoadsThemWithoutUnpaidDistance() {
        StandInPlayer alex = worker("Alex", "explorer");
        walk(alex, 20);
        // Nine 10-block steps between x = 20 and 30, all inside chunk 1:0.
        for (int i = 0; i < 9; i++) {
            walk(alex, i % 2 == 0 ? 30 : 20);
        }
        server.quit("Alex");
        server.tick(2);
        // The data has left the cache, so the join below has to load it from storage.
        assertFalse(plugin.getJobManager().isCached(alex.getUniqueId()));

        alex = server.join("Alex");
        server.tick(2);
        // The XP earned before the quit is loaded back.
        assertEquals(2, xp(alex, "explorer"), 1e-9);
        walk(alex, 10);
        // The walk back to x = 10 leaves the balance at 0.5, which shows the distance walked
        // before the quit was not carried into the new session.
        assertEquals(0.5, balance(alex), 1e-9);
    }

    @Test
    void chatLinesCarryThePrimaryJobTitleWhileEnabled() {
        StandInPlayer alex = worker("Alex", "miner");
        StandInPlayer bob = server.join("Bob");
        server.chat(alex, "hi");
        assertEquals("<Alex> hi", plain(bob.lastMessage()));
        config("chat.enabled", true);
        server.chat(alex, "hi");
        // Alex's primary job is miner, whose title shows as "[Digger]"; Bob holds no job, so his
        // line gets no prefix.
        assertEquals("[Digger] <Alex> hi", plain(bob.lastMessage()));
        server.chat(bob, "yo");
        assertEquals("<Bob> yo", plain(alex.lastMessage()));
    }

    @Test
    void anOpenEditorPromptTakesTheNextChatLineOnly() {
        StandInPlayer admin = admin();
        StandInPlayer bob = server.join("Bob");
        run(admin, "fenvania admin editor");
        // Slot 49 in the editor opens the prompt that takes the next chat line.
        admin.click(49, ClickType.LEFT);
        server.chat(admin, "baker");
        server.tick(2);
        assertNotNull(plugin.getConfigManager().getJob("baker"));
        // The prompt keeps the line out of chat, so Bob never sees "baker"; the next line goes
        // through as normal chat.
        assertTrue(bob.messages().stream().noneMatch(line -> line.contains("baker")), bob.messages()::toString);
        server.chat(admin, "hello");
        assertEquals("<Admin> hello", plain(bob.lastMessage()));
    }

    @Test
    void jobSignsAreMadeByAdminsRunOnClickAndBrokenOnlyByAdmins() {
        StandInPlayer admin = admin();
        StandInPlayer bob = server.join("Bob");
        Block sign = block(1, Material.OAK_SIGN);
        String[] lines = {"[fenvania]", "join", "miner", ""};
        // Each event gets its own copy of the lines, because the admin's event has its lines
        // rewritten to the sign text checked below.
        server.getPluginManager().callEvent(new SignChangeEvent(sign, bob, lines.clone()));
        assertEquals("You don't have permission.", plain(bob.lastMessage()));
        assertNull(plugin.getSignManager().get(sign.getLocation()));
        SignChangeEvent made = new SignChangeEvent(sign, admin, lines.clone());
        server.getPluginManager().callEvent(made);
        assertEquals("Job sign created.", plain(admin.lastMessage()));
        assertEquals("[Jobs] Join Miner ", plain(String.join(" ", made.getLines())));

        PlayerInteractEvent click = new PlayerInteractEvent(bob, Action.RIGHT_CLICK_BLOCK, null, sign, BlockFace.UP);
        server.getPluginManager().callEvent(click);
        // The click is cancelled and runs the sign's join for Bob.
        assertTrue(click.isCancelled());
        assertTrue(data(bob).hasJob("miner"), bob.messages()::toString);

        // Bob has no op, so the break is refused; the admin's break removes the sign from the sign
        // manager.
        assertFalse(bob.breakBlock(sign));
        assertEquals("You don't have permission.", plain(bob.lastMessage()));
        assertTrue(admin.breakBlock(sign));
        assertEquals("Job sign removed.", plain(admin.lastMessage()));
        assertNull(plugin.getSignManager().get(sign.getLocation()));
    }
}
