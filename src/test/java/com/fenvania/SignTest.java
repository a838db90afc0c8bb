/*
 * Drives job signs through the plugin's event listeners. `write` places an oak sign and fires a
 * SignChangeEvent, and the plugin rewrites that event's lines in place. `click` fires a
 * right-click on the block and returns the plain-text replies. The single test writes join, leave,
 * info and top signs as an op and checks that a non-op and an unknown job are refused. It then
 * clicks the signs as players and reloads signs from the console to check the top sign's text.
 */
package com.fenvania;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

import com.fenvania.gui.JobInfoGUI;

import standin.StandInPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SignTest extends JobsTestBase {

    /** Writes the lines on a new sign at x as the player; returns the lines the plugin left on it. */
    private String[] write(StandInPlayer player, int x, String... lines) {
        Block block = server.world("world").getBlockAt(x, 64, 5);
        block.setType(Material.OAK_SIGN);
        server.getPluginManager().callEvent(new SignChangeEvent(block, player, lines));
        server.tick(1);
        // Returns the same array given to the event, so the caller sees any edits the plugin made
        // to the event's lines, such as "[fenvania]" becoming "[Jobs]".
        return lines;
    }

    private String click(StandInPlayer player, int x) {
        player.clearMessages();
        Block block = server.world("world").getBlockAt(x, 64, 5);
        server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, null, block,
                BlockFace.NORTH));
        server.tick(1);
        return plain(String.join("\n", player.messages()));
    }

    @Test
    void signsJoinLeaveInfoAndShowTheTopList() {
        StandInPlayer admin = server.join("Admin");
        admin.setOp(true);
        StandInPlayer alex = server.join("Alex");
        String[] join = write(admin, 1, "[fenvania]", "join", "miner", "");
        assertEquals("[Jobs]|Join|Miner|", plain(String.join("|", join)));
        write(admin, 2, "[FenvaNia]", "leave", "miner", "");
        write(admin, 3, "[fenvania]", "info", "miner", "");
        write(admin, 4, "[fenvania]", "top", "miner", "1");
        write(alex, 5, "[fenvania]", "join", "miner", "");
        assertEquals("You don't have permission.", plain(alex.lastMessage()));
        write(admin, 6, "[fenvania]", "join", "nojob", "");
        assertTrue(plain(admin.lastMessage()).startsWith("Invalid job sign."));

        assertEquals("You joined Miner.", click(alex, 1));
        // Alex's own sign at x=5 was refused, so it is not a job sign and clicking it gives no
        // reply at all.
        assertEquals("", click(alex, 5));
        click(alex, 3);
        assertInstanceOf(JobInfoGUI.class, alex.openedInventory().getHolder());
        alex.closeInventory();
        assertFalse(alex.breakBlock(server.world("world").getBlockAt(1, 64, 5)), "only admins break job signs");

        StandInPlayer bo = server.join("Bo");
        click(bo, 1);
        // Bo joined through the x=1 sign just above, which is why the leave sign has a job to
        // leave.
        assertTrue(click(bo, 2).startsWith("You left Miner"));

        // The top sign is checked after Alex quits, so his level must already be stored;
        // awaitAsync lets the quit's background work finish before the reload reads the top list.
        server.quit("Alex");
        server.awaitAsync();
        assertEquals("Signs reloaded.", plain(console("fenvania admin signs")));
        server.tick(2);
        // The top sign at x=4 asked for rank 1 of Miner, and its first three lines are read back
        // after the reload.
        Sign top = (Sign) server.world("world").getBlockAt(4, 64, 5).getState();
        assertEquals("Top #1|Miner|Alex", plain(top.getLine(0) + "|" + top.getLine(1) + "|" + top.getLine(2)));
    }
}
