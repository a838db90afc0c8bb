// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.inventory;

public interface Recipe {

    ItemStack getResult();
}
