/*
 * Fires block events at players who each hold one job and checks the money, job XP and top action
 * recorded. The tests cover plain breaks, grown crops against placed ones, placing, axe stripping,
 * player-lit TNT, berry collecting and brushing suspicious sand. The helpers worker, block, crop,
 * xp and topAction are inherited from ListenerTestBase.
 */
package com.fenvania.listener;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerHarvestBlockEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.StandInWorld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BlockActionsTest extends ListenerTestBase {

    private void fire(Event event) {
        server.getPluginManager().callEvent(event);
    }

    @Test
    void breakPaysTheBlockAndShowsThePayout() {
        StandInPlayer alex = worker("Alex", "miner");
        assertTrue(alex.breakBlock(block(1, Material.STONE)));
        // Dirt pays the miner nothing, so the totals below come from the one stone.
        assertTrue(alex.breakBlock(block(2, Material.DIRT)));
        server.tick(30);
        assertEquals(0.1, balance(alex), 1e-9);
        assertEquals(1, xp(alex, "miner"), 1e-9);
        assertEquals("BREAK:STONE", topAction(alex, "miner"));
        // The payout line is read after 30 ticks and lists only the stone's 0.10 and 1 XP.
        assertEquals("+$0.10 | +1 XP (Miner)", plain(alex.lastMessage()));
    }

    @Test
    void onlyAGrownCropPaysHarvestAndAPlantedOneStillDoes() {
        StandInPlayer alex = worker("Alex", "farmer");
        Block planted = server.world("world").getBlockAt(1, 60, 0);
        assertTrue(alex.placeBlock(planted, Material.WHEAT));
        // Wheat at age 3 is not grown and pays nothing; the age 7 crop at x=1 pays 0.2 even though
        // Alex placed it.
        alex.breakBlock(crop(2, Material.WHEAT, 3));
        assertEquals(0, balance(alex), 1e-9);
        alex.breakBlock(crop(1, Material.WHEAT, 7));
        assertEquals(0.2, balance(alex), 1e-9);
        assertEquals("HARVEST:WHEAT", topAction(alex, "farmer"));
        // Sugar cane is Ageable too: placed, it pays nothing when broken again; natural, it pays.
        config("jobs.farmer.actions.break.SUGAR_CANE.money", 1.0);
        Block cane = server.world("world").getBlockAt(3, 60, 0);
        alex.placeBlock(cane, Material.SUGAR_CANE);
        // The placed cane pays nothing when broken again, so the balance stays 0.2; the natural
        // cane at x=4 then adds the configured 1.0.
        alex.breakBlock(cane);
        assertEquals(0.2, balance(alex), 1e-9);
        alex.breakBlock(block(4, Material.SUGAR_CANE));
        assertEquals(1.2, balance(alex), 1e-9);
    }

    @Test
    void placingAndStrippingWithAnAxePay() {
        StandInPlayer alex = worker("Alex", "woodcutter");
        assertTrue(alex.placeBlock(server.world("world").getBlockAt(1, 60, 0), Material.OAK_SAPLING));
        assertEquals(0.05, balance(alex), 1e-9);
        fire(new PlayerInteractEvent(alex, Action.RIGHT_CLICK_BLOCK, new ItemStack(Material.STICK),
                block(2, Material.OAK_LOG), BlockFace.UP));
        // A stick does not strip the log, so nothing is paid.
        assertEquals(0.05, balance(alex), 1e-9);
        fire(new PlayerInteractEvent(alex, Action.RIGHT_CLICK_BLOCK, new ItemStack(Material.IRON_AXE),
                block(2, Material.OAK_LOG), BlockFace.UP));
        // With an iron axe the log pays 0.05 and 1 XP.
        assertEquals(0.1, balance(alex), 1e-9);
        assertEquals(1, xp(alex, "woodcutter"), 1e-9);
        config("jobs.woodcutter.actions.striplogs.ANY.money", 1.0);
        fire(new PlayerInteractEvent(alex, Action.RIGHT_CLICK_BLOCK, new ItemStack(Material.IRON_AXE),
                block(3, Material.MUSHROOM_STEM), BlockFace.UP));
        fire(new PlayerInteractEvent(alex, Action.RIGHT_CLICK_BLOCK, new ItemStack(Material.IRON_AXE),
                block(4, Material.PUMPKIN_STEM), BlockFace.UP));
        // Even with an ANY stripping rate of 1.0, the mushroom and pumpkin stems add nothing.
        assertEquals(0.1, balance(alex), 1e-9);
    }

    @Test
    void tntLitByAPlayerPaysEachBlockItBrokeThatNobodyPlaced() {
        StandInPlayer alex = worker("Alex", "miner");
        StandInWorld world = server.world("world");
        Block placed = world.getBlockAt(3, 60, 0);
        alex.placeBlock(placed, Material.STONE);
        Location at = new Location(world, 2, 60, 0);
        TNTPrimed tnt = (TNTPrimed) world.spawnEntity(at, EntityType.TNT);
        // The TNT's source is what ties this explosion to Alex.
        tnt.setSource(alex);
        fire(new EntityExplodeEvent(tnt, at,
                new ArrayList<>(List.of(block(1, Material.STONE), block(2, Material.STONE), placed)), 1f));
        // A creeper explosion has no player source and pays nothing.
        fire(new EntityExplodeEvent(world.spawnEntity(at, EntityType.CREEPER), at,
                new ArrayList<>(List.of(block(4, Material.STONE))), 1f));
        server.tick(2);
        // The 0.1 comes from the two unplaced stones alone; the stone Alex placed and the
        // creeper's block add nothing.
        assertEquals(0.1, balance(alex), 1e-9);
        assertEquals("TNTBREAK:STONE", topAction(alex, "miner"));
    }

    @Test
    void collectingBerriesPays() {
        StandInPlayer alex = worker("Alex", "farmer");
        fire(new PlayerHarvestBlockEvent(alex, block(1, Material.SWEET_BERRY_BUSH), EquipmentSlot.HAND,
                List.of(new ItemStack(Material.SWEET_BERRIES, 2))));
        assertEquals(0.1, balance(alex), 1e-9);
        assertEquals("COLLECT:SWEET_BERRY_BUSH", topAction(alex, "farmer"));
    }

    @Test
    void brushingPaysOnlyWhenTheSuspiciousBlockGivesItsFind() {
        StandInPlayer alex = worker("Alex", "explorer");
        Block sand = block(1, Material.SUSPICIOUS_SAND);
        // The state is captured while the block is still suspicious sand, as it was before
        // brushing turned it into plain sand.
        BlockState state = sand.getState();
        sand.setType(Material.SAND);
        // An empty drop list means the brush found nothing, so nothing is paid.
        fire(new BlockDropItemEvent(sand, state, alex, new ArrayList<>()));
        assertEquals(0, balance(alex), 1e-9);
        Item find = sand.getWorld().dropItem(sand.getLocation(), new ItemStack(Material.EMERALD));
        fire(new BlockDropItemEvent(sand, state, alex, new ArrayList<>(List.of(find))));
        // Only the drop holding the emerald pays: 1 money and 4 XP.
        assertEquals(1, balance(alex), 1e-9);
        assertEquals(4, xp(alex, "explorer"), 1e-9);
    }
}
