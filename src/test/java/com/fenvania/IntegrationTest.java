/*
 * Integration tests that start the server with the plugins named in standIns and check how the
 * jobs plugin works with each of them: placeholders, PlayerPoints and CoinsEngine as payout
 * backends, structure pings charged through the job's backend, mcMMO XP, MythicMobs kills and a
 * WorldGuard payout flag. Most tests make a miner through miner() and then break diamond ore with
 * breakAt. In these tests a diamond ore pays 5 and 20 XP. pingingMiner sets the backend, the ping
 * price and the perk type before the player joins the job.
 */
package com.fenvania;

import com.sk89q.worldguard.protection.flags.StateFlag;

import io.lumine.mythic.bukkit.events.MythicMobDeathEvent;

import java.util.function.ToDoubleFunction;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.generator.structure.Structure;
import org.black_ixx.playerpoints.PlayerPointsAPI;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.plugins.CoinsEngineStandIn;
import standin.plugins.McMMOStandIn;
import standin.plugins.PlaceholderApiStandIn;
import standin.plugins.PlayerPointsStandIn;
import standin.plugins.WorldGuardStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class IntegrationTest extends ServerTest {

    /**
     * Names of the plugins this server starts alongside the jobs plugin; each test in this class
     * relies on one of them being present.
     */
    @Override
    protected String[] standIns() {
        return new String[]{"Vault", "PlaceholderAPI", "PlayerPoints", "CoinsEngine", "mcMMO", "MythicMobs",
                "WorldGuard"};
    }

    /**
     * Joins a player and lets two ticks pass, then sends the join command so the player holds the
     * miner job.
     */
    private StandInPlayer miner(String name) {
        StandInPlayer player = server.join(name);
        server.tick(2);
        run(player, "fenvania join miner");
        return player;
    }

    /**
     * Sets the block at (x, 60, 0) to the given type and has the player break it; callers pass a
     * different x for each break, so every break hits its own block.
     */
    private void breakAt(StandInPlayer player, Material type, int x) {
        var block = server.world("world").getBlockAt(x, 60, 0);
        block.setType(type);
        player.breakBlock(block);
    }

    @Test
    void placeholdersResolveForPlayerWithJob() {
        StandInPlayer alex = miner("Alex");
        breakAt(alex, Material.DIAMOND_ORE, 1);
        server.tick(2);
        // After one diamond ore the player has miner level 1 and 20 XP and holds one job; farmer,
        // which was never joined, reads as level 0.
        assertEquals("1 true 20 1 0", PlaceholderApiStandIn.resolve(alex,
                "%jobs_level_miner% %jobs_joined_miner% %jobs_xp_miner% %jobs_jobs_count% %jobs_level_farmer%"));
        // The earned placeholder shows the $5.00 from that single diamond ore.
        assertEquals("262 7 $5.00", PlaceholderApiStandIn.resolve(alex,
                "%jobs_xp_needed_miner% %jobs_progress_miner% %jobs_earned_miner%"));
        assertTrue(PlaceholderApiStandIn.resolve(alex, "%jobs_job%").contains("Miner"));
    }

    private PlayerPointsAPI points() {
        return ((PlayerPointsStandIn) server.getPluginManager().getPlugin("PlayerPoints")).getAPI();
    }

    /**
     * Sets the miner economy backend, a ping price of 3 and a STRUCTURE_PING perk, then joins and
     * gives the ping perk level 1 directly so the ping command is allowed.
     */
    private StandInPlayer pingingMiner(String backend) {
        config("jobs.miner.economy", backend, "structure-ping.price", 3.0,
                "perks.jobs.miner.ping.type", "STRUCTURE_PING");
        StandInPlayer alex = miner("Alex");
        plugin.getJobManager().getData(alex.getUniqueId()).setPerkLevel("miner", "ping", 1);
        return alex;
    }

    @Test
    void playerPointsPaysJobAndPingPrice() {
        payAndPing("playerpoints", p -> points().look(p.getUniqueId()));
    }

    @Test
    void coinsEnginePaysJobAndPingPrice() {
        payAndPing("coinsengine:coins", p -> CoinsEngineStandIn.balance(p.getUniqueId(), "coins"));
    }

    /**
     * Checks one backend end to end. A diamond ore pays 5 into that backend while the default
     * balance helper stays at 0. A ping that finds a village then costs 3, leaving 5 - 3 = 2. The
     * 30 ticks give the ping time to finish before its message and the charge are checked.
     */
    private void payAndPing(String backend, ToDoubleFunction<StandInPlayer> balance) {
        StandInPlayer alex = pingingMiner(backend);
        breakAt(alex, Material.DIAMOND_ORE, 1);
        assertEquals(5, balance.applyAsDouble(alex), 1e-9);
        assertEquals(0, balance(alex), 1e-9);

        // The village sits at x = 60 on the player's z, which the reply reports as 60 blocks east.
        server.world("world").addStructure(Structure.VILLAGE_PLAINS, new Location(server.world("world"), 60, 64, 0));
        run(alex, "fenvania ping");
        server.tick(30);
        assertEquals(2, balance.applyAsDouble(alex), 1e-9);
        assertTrue(String.join("\n", alex.messages()).contains("found 60 blocks east"), alex.messages()::toString);
        assertEquals(0, server.errors().size(), () -> server.errors().toString());
    }

    @Test
    void pingPriceRefusedWithoutFundsAndRefundedWhenNothingFound() {
        StandInPlayer alex = pingingMiner("playerpoints");
        // With 0 points the first ping is refused and the price is shown. After the diamond pays 5
        // points, the ping finds no structure, and the balance staying at 5 shows that no price
        // was kept.
        assertTrue(run(alex, "fenvania ping").contains("A ping costs 3 points"));
        breakAt(alex, Material.DIAMOND_ORE, 1);
        run(alex, "fenvania ping");
        server.tick(30);
        assertTrue(String.join("\n", alex.messages()).contains("No nearest structure"), alex.messages()::toString);
        assertEquals(5, points().look(alex.getUniqueId()));
    }

    @Test
    void unusableBackendAndSkillStillPay() {
        config("jobs.miner.economy", "coinsengine:gems", "jobs.miner.mcmmo-skill", "flying");
        StandInPlayer alex = miner("Alex");
        breakAt(alex, Material.DIAMOND_ORE, 1);
        breakAt(alex, Material.DIAMOND_ORE, 2);
        assertEquals(10, balance(alex), 1e-9);
        assertEquals(40, plugin.getJobManager().getData(alex.getUniqueId()).getProgress("miner").getXp(), 1e-9);
        assertFalse(plugin.getMcMMOBridge().isAvailable());
    }

    @Test
    void mcmmoSkillGetsJobXp() {
        // With the default miner setup, the 20 job XP from one diamond also shows up as mcMMO
        // MINING XP.
        StandInPlayer alex = miner("Alex");
        breakAt(alex, Material.DIAMOND_ORE, 1);
        assertEquals(20f, McMMOStandIn.xp(alex.getUniqueId(), "MINING"));
    }

    @Test
    void mythicMobKillPaysMmkill() {
        StandInPlayer alex = server.join("Alex");
        server.tick(2);
        run(alex, "fenvania join hunter");
        // The first kill names the player as killer. The second has a null killer and must pay
        // nothing, so only one reward of 50 arrives.
        server.getPluginManager().callEvent(new MythicMobDeathEvent(() -> "SkeletonKing", alex));
        server.getPluginManager().callEvent(new MythicMobDeathEvent(() -> "SkeletonKing", null));
        assertEquals(50, balance(alex), 1e-9);
    }

    @Test
    void worldGuardFlagDenyStopsPayouts() {
        // The DENY region spans x 0..10, y 0..100, z -5..5. The player stands at x = 50, outside
        // it, so the result follows the broken block's position: x = 5 inside pays 0 and x = 20
        // outside pays 5. With the flag check off, x = 6 inside pays too, for 10 in all.
        WorldGuardStandIn.defineRegion("world", 0, 0, -5, 10, 100, 5, "fenvania-payout", StateFlag.State.DENY);
        StandInPlayer alex = miner("Alex");
        alex.teleport(new Location(server.world("world"), 50, 64, 0));
        breakAt(alex, Material.DIAMOND_ORE, 5);
        assertEquals(0, balance(alex), 1e-9);
        breakAt(alex, Material.DIAMOND_ORE, 20);
        assertEquals(5, balance(alex), 1e-9);
        config("anti-exploit.worldguard-flag", false);
        breakAt(alex, Material.DIAMOND_ORE, 6);
        assertEquals(10, balance(alex), 1e-9);
    }
}
