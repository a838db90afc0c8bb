// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/** Slots of items; an empty slot holds null. */
public interface Inventory extends Iterable<ItemStack> {

    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    ItemStack[] getContents();

    void setContents(ItemStack[] items);

    ItemStack[] getStorageContents();

    /** Adds the items to matching stacks and then to empty slots; returns what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    /** Removes the amounts of matching items; returns what was not found, by argument index. */
    HashMap<Integer, ItemStack> removeItem(ItemStack... items);

    boolean contains(Material material);

    int firstEmpty();

    boolean isEmpty();

    void clear();

    void clear(int index);

    List<HumanEntity> getViewers();

    InventoryType getType();

    InventoryHolder getHolder();

    /** The block position of a block inventory, or null. */
    Location getLocation();
}
