// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/** An open inventory: the top inventory over the player's own; raw slots count the top first. */
public interface InventoryView {

    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();

    String getTitle();

    /** The inventory that holds the raw slot, or null outside. */
    Inventory getInventory(int rawSlot);

    /** The slot index inside the inventory that holds the raw slot. */
    int convertSlot(int rawSlot);

    InventoryType.SlotType getSlotType(int rawSlot);

    int countSlots();

    ItemStack getItem(int rawSlot);

    ItemStack getCursor();

    void close();
}
