/*
 * Fires creature events at players holding the hunter or farmer job and uses earned to check what
 * each group of steps paid. Mobs spawn at one spot, optionally flagged as spawner mobs. kill moves
 * the killer and sets the victim's killer before firing the death event.
 */
package com.fenvania.listener;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Tameable;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.SheepDyeWoolEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class CreatureActionsTest extends ActionsTestBase {

    private int x;

    private LivingEntity mob(EntityType type, boolean fromSpawner) {
        return (LivingEntity) server.world("world").spawnEntity(new Location(server.world("world"), 0, 64, 5), type,
                fromSpawner);
    }

    /** The killer stands on a new block each time, as KILL's cooldown is kept per killer position. */
    private void kill(Player killer, LivingEntity victim) {
        // x grows by one per kill, so each kill happens two blocks from the previous one.
        killer.teleport(new Location(server.world("world"), x++ * 2, 64, 0));
        victim.setKiller(killer);
        fire(new EntityDeathEvent(victim, new ArrayList<>()));
    }

    @Test
    void killPaysByMobWithSpawnerFactorAndTamedRule() {
        config("jobs.hunter.actions.kill.WOLF.money", 2, "jobs.hunter.actions.kill.WOLF.xp", 4);
        StandInPlayer alex = worker("Alex", "hunter");
        kill(alex, mob(EntityType.ZOMBIE, false));
        earned(alex, "hunter", 1, 5);
        // No killer is set, so this death pays nothing.
        fire(new EntityDeathEvent(mob(EntityType.ZOMBIE, false), new ArrayList<>()));
        kill(alex, mob(EntityType.ZOMBIE, true));
        Tameable wolf = (Tameable) mob(EntityType.WOLF, false);
        wolf.setTamed(true);
        kill(alex, wolf);
        // Under the default settings, the spawner zombie and the tamed wolf add nothing.
        earned(alex, "hunter", 0, 0);

        config("anti-exploit.spawner-mob-multiplier", 0.5, "anti-exploit.deny-tamed-animals", false);
        kill(alex, mob(EntityType.SKELETON, true));
        // At multiplier 0.5 the spawner skeleton pays 0.5 money and 2.5 XP, which is half of a
        // base of 1 and 5.
        earned(alex, "hunter", 0.5, 2.5);
        kill(alex, wolf);
        // With tamed animals allowed, the wolf pays its configured 2 money and 4 XP.
        earned(alex, "hunter", 2, 4);
    }

    @Test
    void hunterEarnsFromKillingWorkingPlayersAndTaming() {
        // Setting customkill to null first clears its existing entries, so a MINER victim is the
        // only one that pays.
        config("jobs.hunter.actions.customkill", null, "jobs.hunter.actions.customkill.MINER.money", 2,
                "jobs.hunter.actions.customkill.MINER.xp", 10);
        StandInPlayer alex = worker("Alex", "hunter");
        for (StandInPlayer victim : List.of(worker("Bob", "miner"), worker("Carl", "farmer"), server.join("Dora"))) {
            victim.setKiller(alex);
            fire(new PlayerDeathEvent(victim, new ArrayList<>(), 0, "died"));
        }
        // Only Bob, the miner, pays; Carl the farmer and Dora, who has no job, add nothing.
        earned(alex, "hunter", 2, 10);

        fire(new EntityTameEvent(mob(EntityType.WOLF, false), alex));
        earned(alex, "hunter", 1, 5);
    }

    @Test
    void farmerEarnsFromBreedingShearingMilkingAndDyeing() {
        config("jobs.farmer.actions.dye", null, "jobs.farmer.actions.dye.RED_DYE.money", 0.1,
                "jobs.farmer.actions.dye.RED_DYE.xp", 0.5);
        StandInPlayer alex = worker("Alex", "farmer");
        fire(new EntityBreedEvent(mob(EntityType.PIG, false), mob(EntityType.PIG, false), mob(EntityType.PIG, false),
                alex, new ItemStack(Material.CARROT), 1));
        earned(alex, "farmer", 0.5, 2);

        Sheep sheep = (Sheep) mob(EntityType.SHEEP, false);
        fire(new PlayerShearEntityEvent(alex, sheep, new ItemStack(Material.SHEARS), EquipmentSlot.HAND));
        earned(alex, "farmer", 0.2, 1);

        fire(new SheepDyeWoolEvent(sheep, DyeColor.RED, alex));
        // Only red dye is configured, so dyeing the sheep blue adds nothing.
        fire(new SheepDyeWoolEvent(sheep, DyeColor.BLUE, alex));
        earned(alex, "farmer", 0.1, 0.5);

        LivingEntity goat = mob(EntityType.GOAT, false);
        Ageable calf = (Ageable) mob(EntityType.COW, false);
        calf.setBaby();
        fire(new PlayerInteractEntityEvent(alex, goat, EquipmentSlot.HAND));
        alex.getInventory().setItemInMainHand(new ItemStack(Material.BUCKET));
        fire(new PlayerInteractEntityEvent(alex, calf, EquipmentSlot.HAND));
        fire(new PlayerInteractEntityEvent(alex, sheep, EquipmentSlot.HAND));
        // None of these pay: the goat is clicked with an empty hand, the calf is a baby and the
        // sheep gives no milk.
        earned(alex, "farmer", 0, 0);
        fire(new PlayerInteractEntityEvent(alex, goat, EquipmentSlot.HAND));
        // With the bucket now in hand, the goat is milked for 0.2 and 1 XP.
        earned(alex, "farmer", 0.2, 1);
    }
}
