/*
 * Checks perks on block breaks: miner double drop, auto-smelt with its XP, and farmer replanting
 * of a harvested crop. Perk levels are written straight into the player's job data. Drops are read
 * back as "TYPExAMOUNT" strings at the broken block.
 */
package com.fenvania.listener;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PerkEffectsTest extends ListenerTestBase {

    private void perk(StandInPlayer player, String job, String perk) {
        plugin.getJobManager().getData(player.getUniqueId()).setPerkLevel(job, perk, 1);
    }

    @Test
    void doubleDropDoublesAndAutoSmeltSmeltsThePaidDropsWithXp() {
        // A cooldown of 0 lets the later join of a second job go through at once.
        config("perks.jobs.miner.double_drop.value-per-level", 1.0, "auto-smelt.xp-per-item", 1.0,
                "job-switch-cooldown.default-seconds", 0);
        StandInPlayer alex = worker("Alex", "miner");
        Block ore = block(1, Material.IRON_ORE);
        alex.breakBlock(ore);
        assertEquals(List.of("RAW_IRONx1"), drops(ore));

        perk(alex, "miner", "double_drop");
        ore = block(2, Material.IRON_ORE);
        alex.breakBlock(ore);
        assertEquals(List.of("RAW_IRONx2"), drops(ore));

        perk(alex, "miner", "auto_smelt");
        ore = block(3, Material.IRON_ORE);
        alex.breakBlock(ore);
        // Auto-smelt turns both doubled raw iron into ingots, and 1.0 XP per item gives 2
        // experience.
        assertEquals(List.of("IRON_INGOTx2"), drops(ore));
        assertEquals(2, alex.getTotalExperience());

        Block dirt = block(4, Material.DIRT);
        alex.breakBlock(dirt);
        // Dirt still drops once, so neither perk changes it.
        assertEquals(List.of("DIRTx1"), drops(dirt));

        // This permission lets Alex hold a second job.
        alex.addPermission("jobs.limit.2");
        run(alex, "fenvania join woodcutter");
        Block log = block(5, Material.OAK_LOG);
        alex.breakBlock(log);
        ore = block(6, Material.IRON_ORE);
        alex.breakBlock(ore);
        assertEquals(4.3, balance(alex), 1e-9);
        assertEquals(List.of("OAK_LOGx1"), drops(log));
        // The perks belong to the miner job, so the log is a plain single drop while the ore is
        // still doubled and smelted.
        assertEquals(List.of("IRON_INGOTx2"), drops(ore));
    }

    @Test
    void autoReplantReplantsAHarvestedCropOnly() {
        StandInPlayer alex = worker("Alex", "farmer");
        perk(alex, "farmer", "replant");
        Block ripe = crop(1, Material.WHEAT, 7);
        Block young = crop(2, Material.WHEAT, 2);
        alex.breakBlock(ripe);
        alex.breakBlock(young);
        // The replant is checked only after two ticks.
        server.tick(2);
        assertEquals(Material.WHEAT, ripe.getType());
        assertEquals(0, ((Ageable) ripe.getBlockData()).getAge());
        // The age-2 wheat is not harvested, so it is left as air.
        assertEquals(Material.AIR, young.getType());
    }
}
