// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.block;

import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.InventoryHolder;

public interface BrewingStand extends BlockState, InventoryHolder {

    @Override
    BrewerInventory getInventory();
}
