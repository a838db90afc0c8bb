// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.inventory;

/** Slot 0 result, slots 1.. the matrix (4 in the player's grid, 9 at a table). */
public interface CraftingInventory extends Inventory {

    ItemStack getResult();

    void setResult(ItemStack result);

    ItemStack[] getMatrix();

    void setMatrix(ItemStack[] contents);

    Recipe getRecipe();
}
