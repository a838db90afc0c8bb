// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** A dropped item stack lying in the world. */
public interface Item extends Entity {

    ItemStack getItemStack();

    void setItemStack(ItemStack stack);
}
