package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;

import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.entity.SheepDyeWoolEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.inventory.ItemStack;

/** Pays BREED, TAME, SHEAR and MILK keyed by the entity type, and DYE keyed by the dye item. */
public class JobAnimalListener implements Listener {

    /** By name, as the mooshroom's constant was renamed between versions. */
    private static final Set<String> MILKABLE = Set.of("COW", "MOOSHROOM", "MUSHROOM_COW", "GOAT");

    private final FenvaNiaPlugin plugin;

    public JobAnimalListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBreed(EntityBreedEvent event) {
        // A null or non-player breeder fails the pattern and earns nothing.
        if (event.getBreeder() instanceof Player player) {
            payLater(player, ActionType.BREED, event.getEntity());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTame(EntityTameEvent event) {
        // The owner is an AnimalTamer, which need not be a Player; such tames pay nothing.
        if (event.getOwner() instanceof Player player) {
            payLater(player, ActionType.TAME, event.getEntity());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onShear(PlayerShearEntityEvent event) {
        // Keyed by the sheared entity's type name, e.g. SHEEP.
        plugin.getActionProcessor().process(event.getPlayer(), ActionType.SHEAR,
                event.getEntity().getType().name(), null);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMilk(PlayerInteractEntityEvent event) {
        Entity entity = event.getRightClicked();
        Player player = event.getPlayer();
        // The item is read from the hand the event names, so an off-hand bucket only counts for an
        // off-hand click.
        ItemStack hand = player.getInventory().getItem(event.getHand());
        // Only adults give milk, and only to an empty bucket in the clicking hand.
        if (!MILKABLE.contains(entity.getType().name()) || !(entity instanceof Ageable ageable)
                || !ageable.isAdult() || hand == null || hand.getType() != Material.BUCKET) {
            return;
        }
        // Keyed by the animal's type name, so MOOSHROOM and MUSHROOM_COW pay under whichever name
        // the server uses.
        plugin.getActionProcessor().process(player, ActionType.MILK, entity.getType().name(), null);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDye(SheepDyeWoolEvent event) {
        Player player = event.getPlayer();
        // Null when no player did the dyeing, and then nothing is paid.
        if (player != null) {
            // The dye item's name, e.g. RED -> RED_DYE.
            plugin.getActionProcessor().process(player, ActionType.DYE, event.getColor().name() + "_DYE", null);
        }
    }

    /** Breeding and taming run in the animal's region, so the player is paid on its own thread. */
    private void payLater(Player player, ActionType type, Entity entity) {
        // The key is read now, on the event's thread; the task only uses the string.
        String key = entity.getType().name();
        plugin.getScheduler().runEntity(player, () -> plugin.getActionProcessor().process(player, type, key, null));
    }
}
