package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockDropItemEvent;

/** BRUSH: brushing suspicious sand or gravel clean, keyed by that block. */
public class JobBrushListener implements Listener {

    private final FenvaNiaPlugin plugin;

    public JobBrushListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDrop(BlockDropItemEvent event) {
        // The block state is read because the block has already turned into plain sand or gravel
        // when the drops fire.
        Material type = event.getBlockState().getType();
        // Brushing drops the buried item; mining a suspicious block drops nothing, so an empty
        // list is a break, not a brush.
        if ((type != Material.SUSPICIOUS_SAND && type != Material.SUSPICIOUS_GRAVEL)
                || event.getItems().isEmpty()) {
            return;
        }
        // Paid at the brushed block's location, which now holds the plain block.
        plugin.getActionProcessor().process(event.getPlayer(), ActionType.BRUSH, type.name(),
                event.getBlock().getLocation());
    }
}
