package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;

import org.bukkit.block.Block;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerHarvestBlockEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/** STRIPLOGS (an axe on a log or wood) and COLLECT (harvesting berries and the like), keyed by the block. */
public class JobInteractListener implements Listener {

    private final FenvaNiaPlugin plugin;

    public JobInteractListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        // The item of the hand that fired the event strips, so an axe in the off hand counts too.
        ItemStack item = event.getItem();
        // The "_AXE" suffix matches every axe but no pickaxe, since pickaxe names end in "KAXE".
        // DENY means another handler blocked the item's use, so no strip happens.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || block == null || item == null
                || event.useItemInHand() == Event.Result.DENY
                || !item.getType().name().endsWith("_AXE") || !isStrippable(block.getType().name())) {
            return;
        }
        // The event fires before the block changes, so the key is the block before stripping.
        plugin.getActionProcessor().process(event.getPlayer(), ActionType.STRIPLOGS,
                block.getType().name(), block.getLocation());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onHarvest(PlayerHarvestBlockEvent event) {
        Block block = event.getHarvestedBlock();
        // Every harvest pays, keyed by the block's type as it is when the event fires. The
        // location goes along, as with stripping.
        plugin.getActionProcessor().process(event.getPlayer(), ActionType.COLLECT,
                block.getType().name(), block.getLocation());
    }

    /** Logs, wood, crimson and warped stems, hyphae and bamboo blocks that are not stripped yet. */
    private static boolean isStrippable(String name) {
        // The STRIPPED_ test comes first because stripped blocks also end in _LOG or _WOOD, e.g.
        // STRIPPED_OAK_LOG.
        return !name.startsWith("STRIPPED_") && (name.endsWith("_LOG") || name.endsWith("_WOOD")
                || name.equals("CRIMSON_STEM") || name.equals("WARPED_STEM") || name.endsWith("_HYPHAE")
                || name.equals("BAMBOO_BLOCK"));
    }
}
