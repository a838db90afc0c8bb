package com.fenvania.gui;

import com.fenvania.FenvaNiaPlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

/**
 * The plug-in's menus are read-only: every click and drag while one is open is cancelled, and
 * clicks in the menu itself (not the player's own inventory below it) go to the menu.
 */
public class GUIListener implements Listener {

    private final FenvaNiaPlugin plugin;

    public GUIListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // getInventory is the top inventory of the view, i.e. the menu.
        if (!(event.getInventory().getHolder() instanceof GuiHolder holder)) {
            return;
        }
        // Cancelled for every click, including shift-clicks in the player's inventory, which would
        // otherwise move items into the menu.
        event.setCancelled(true);
        // Raw slots below the menu's size are the menu's own; the GUIs index by getSlot, which
        // would also hit entries for clicks in the player's inventory.
        if (event.getWhoClicked() instanceof Player player
                && event.getRawSlot() >= 0 && event.getRawSlot() < event.getInventory().getSize()) {
            holder.onClick(plugin, player, event);
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (event.getInventory().getHolder() instanceof GuiHolder) {
            // Drags are cancelled whole, even when only some of the dragged slots lie in the menu.
            event.setCancelled(true);
        }
    }
}
