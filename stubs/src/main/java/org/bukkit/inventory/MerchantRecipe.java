// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.inventory;

/** A trade: ingredients for a result, usable maxUses times. */
public class MerchantRecipe implements Recipe {

    private final ItemStack result;

    /**
     * Ignores maxUses, unlike Bukkit's getMaxUses.
     */
    public MerchantRecipe(ItemStack result, int maxUses) {
        this.result = result;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }
}
