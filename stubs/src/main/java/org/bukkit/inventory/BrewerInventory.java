// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.inventory;

import org.bukkit.block.BrewingStand;

/** Slots 0-2 bottles, 3 ingredient, 4 fuel. */
public interface BrewerInventory extends Inventory {

    ItemStack getIngredient();

    void setIngredient(ItemStack ingredient);

    @Override
    BrewingStand getHolder();
}
