package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;

/** Pays REPAIR for taking the result out of an anvil, keyed by the result item. */
public class JobRepairListener implements Listener {

    /** Raw slot of the result in an anvil view. */
    private static final int RESULT_SLOT = 2;

    private final FenvaNiaPlugin plugin;

    public JobRepairListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onClick(InventoryClickEvent event) {
        // Raw slots count across the whole view, so slot 2 matches only the anvil's result and
        // never slot 2 of the player's own inventory.
        if (!(event.getView().getTopInventory() instanceof AnvilInventory anvil)
                || event.getRawSlot() != RESULT_SLOT
                || !(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        ItemStack result = event.getCurrentItem();
        if (result == null || result.getType().isAir()) {
            return;
        }
        // The anvil hands out its result only when the levels are paid and, unless shift-clicked,
        // the cursor is free.
        int cost = anvil.getRepairCost();
        ItemStack cursor = event.getCursor();
        // && binds tighter than ||, so the cursor test applies only to plain clicks. A cost of 0
        // or less pays nothing.
        if (cost <= 0 || player.getLevel() < cost
                || !event.isShiftClick() && cursor != null && !cursor.getType().isAir()) {
            return;
        }
        plugin.getActionProcessor().process(player, ActionType.REPAIR, result.getType().name(), null);
    }
}
