/*
 * Tests of daily and weekly job quests. The quest menu shows one of each for the held job, and
 * breaking blocks advances them. A finished quest pays its money and reward command once, and
 * progress counts only while the job is held.
 */
package com.fenvania;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

import com.fenvania.model.PlayerJobData;

import standin.StandInPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class QuestTest extends JobsTestBase {

    /**
     * Breaks a block of the given type at (x, 60, 0), waits one tick and returns the change in
     * balance, so quest money shows up on top of the block payout.
     */
    private double mine(StandInPlayer player, Material type, int x) {
        double before = balance(player);
        Block block = server.world("world").getBlockAt(x, 60, 0);
        block.setType(type);
        player.breakBlock(block);
        server.tick(1);
        return balance(player) - before;
    }

    /**
     * Counts the message lines, in plain form, that contain the text, across everything the player
     * has received so far.
     */
    private static long count(StandInPlayer player, String text) {
        return plain(String.join("\n", player.messages())).lines().filter(line -> line.contains(text)).count();
    }

    @Test
    void dailyAndWeeklyQuestsAreAssignedProgressedAndRewardedOnce() {
        // Fixing min and max at 2 makes the stone quest need exactly two stone, and required-level
        // 1 lets a new miner get the one-diamond weekly quest.
        config("quests.pool.mine_stone.min-amount", 2, "quests.pool.mine_stone.max-amount", 2,
                "quests.pool.deep_diamonds.required-level", 1, "quests.pool.deep_diamonds.amount", 1);
        StandInPlayer alex = server.join("Alex");
        run(alex, "fenvania join miner");

        run(alex, "fenvania quests");
        Inventory menu = alex.openedInventory();
        // Slot 10 holds the daily quest and slot 19 holds the weekly one.
        assertEquals(Material.STONE, menu.getItem(10).getType(), "daily quest of the joined job");
        assertEquals(Material.DIAMOND, menu.getItem(19).getType(), "weekly quest of the joined job");
        alex.closeInventory();

        alex.clearMessages();
        mine(alex, Material.STONE, 1);
        assertEquals(0, count(alex, "Quest completed"));
        assertTrue(mine(alex, Material.STONE, 2) >= 50, "quest money paid");
        assertEquals(1, count(alex, "Quest completed: Mine stone"), alex.messages()::toString);
        // A third stone pays only the stone's own 0.1, so the quest reward is not paid again.
        assertEquals(0.1, mine(alex, Material.STONE, 3), 1e-6, "no second reward");
        assertEquals(1, count(alex, "Quest completed: Mine stone"));

        mine(alex, Material.DIAMOND_ORE, 4);
        assertEquals(1, count(alex, "Quest completed: Find diamonds"));
        assertTrue(server.dispatched().stream().anyMatch(l -> l.endsWith("give Alex minecraft:diamond 2")),
                server.dispatched()::toString);

        run(alex, "fenvania quests");
        // A finished quest is shown as LIME_DYE in its slot.
        assertEquals(Material.LIME_DYE, alex.openedInventory().getItem(10).getType(), "shown as done");
        assertEquals(0, server.errors().size(), () -> server.errors().toString());
    }

    @Test
    void jobQuestsCountOnlyWhileTheJobIsHeld() {
        config("job-switch-cooldown.default-seconds", 0);
        StandInPlayer alex = server.join("Alex");
        alex.addPermission("jobs.limit.2");
        run(alex, "fenvania join miner");
        run(alex, "fenvania join woodcutter");
        run(alex, "fenvania quests");
        // The stone mined while miner is held counts, but the stone mined after leaving miner does
        // not, so progress stays at 1.
        mine(alex, Material.STONE, 1);
        run(alex, "fenvania leave miner");
        mine(alex, Material.STONE, 2);
        PlayerJobData data = plugin.getJobManager().getData(alex.getUniqueId());
        assertTrue(data.hasJob("woodcutter"));
        assertEquals(1, data.getQuests().get("mine_stone").getProgress());
    }
}
