/*
 * Pays EAT for each item a player finishes consuming, keyed by the item's material name, with no
 * location passed.
 */
package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemConsumeEvent;

/** Pays EAT for consuming an item, keyed by that item. */
public class JobConsumeListener implements Listener {

    private final FenvaNiaPlugin plugin;

    public JobConsumeListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR with ignoreCancelled means a consumption that another plugin cancelled earns
     * nothing, and the outcome seen here is final.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onConsume(PlayerItemConsumeEvent event) {
        plugin.getActionProcessor().process(event.getPlayer(), ActionType.EAT,
                event.getItem().getType().name(), null);
    }
}
