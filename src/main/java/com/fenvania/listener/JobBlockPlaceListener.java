/*
 * Pays PLACE for a block a player sets down, keyed by its material name. It first marks the block
 * in the placed-block tracker, so a later break of it can be refused pay.
 */
package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;

import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;

/** PLACE, and records placed blocks so breaking them can pay nothing. */
public class JobBlockPlaceListener implements Listener {

    private final FenvaNiaPlugin plugin;

    public JobBlockPlaceListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        // A placement the server rejects under its build rules leaves nothing to track or pay.
        if (!event.canBuild()) {
            return;
        }
        Block block = event.getBlockPlaced();
        plugin.getPlacedBlockTracker().markPlaced(block);
        plugin.getActionProcessor().process(event.getPlayer(), ActionType.PLACE, block.getType().name(),
                block.getLocation());
    }
}
