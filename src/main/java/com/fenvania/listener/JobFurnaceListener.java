package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.FurnaceExtractEvent;

/** Pays SMELT (BAKE from a smoker) for taking results out of a furnace, keyed by the item. */
public class JobFurnaceListener implements Listener {

    private final FenvaNiaPlugin plugin;

    public JobFurnaceListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onExtract(FurnaceExtractEvent event) {
        // Only a smoker pays BAKE; every other furnace block pays SMELT. Taking 32 iron ingots is
        // one call with amount 32.
        ActionType type = event.getBlock().getType() == Material.SMOKER ? ActionType.BAKE : ActionType.SMELT;
        // One batch for the whole extraction.
        plugin.getActionProcessor().process(event.getPlayer(), type, event.getItemType().name(), null,
                event.getItemAmount());
    }
}
