// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.inventory;

import java.util.List;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/** Slots of items; an empty slot holds null. */
public interface Inventory extends Iterable<ItemStack> {

    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    ItemStack[] getContents();

    ItemStack[] getStorageContents();

    List<HumanEntity> getViewers();

    InventoryType getType();

    InventoryHolder getHolder();
}
