/*
 * Pays ENCHANT to the player who enchants an item at a table, keyed by that item's material name,
 * with no location passed.
 */
package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.enchantment.EnchantItemEvent;

/** Pays ENCHANT for enchanting at a table, keyed by the enchanted item. */
public class JobEnchantListener implements Listener {

    private final FenvaNiaPlugin plugin;

    public JobEnchantListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR with ignoreCancelled means a cancelled enchantment pays nothing, and the result seen
     * here is final.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEnchant(EnchantItemEvent event) {
        plugin.getActionProcessor().process(event.getEnchanter(), ActionType.ENCHANT,
                event.getItem().getType().name(), null);
    }
}
