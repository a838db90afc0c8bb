// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.inventory;

/** Slots 0 and 1 the inputs, 2 the result. */
public interface AnvilInventory extends Inventory {

    /** Levels the result costs. */
    int getRepairCost();

    void setRepairCost(int levels);
}
