// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;

/** A click on the result slot of a crafting grid. */
public class CraftItemEvent extends InventoryClickEvent {

    private static final HandlerList handlers = new HandlerList();

    /**
     * No recipe is taken, unlike Bukkit's getRecipe.
     */
    public CraftItemEvent(InventoryView what, InventoryType.SlotType type, int slot, ClickType click, int key) {
        super(what, type, slot, click, key);
    }

    @Override
    public CraftingInventory getInventory() {
        return (CraftingInventory) super.getInventory();
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
