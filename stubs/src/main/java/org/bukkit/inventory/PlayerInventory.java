// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** Slots 0-8 hotbar, 9-35 storage, 36-39 boots, leggings, chestplate, helmet, 40 off hand. */
public interface PlayerInventory extends Inventory {

    /** Never null: an AIR stack when the hand is empty. */
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    ItemStack getItemInOffHand();

    void setItemInOffHand(ItemStack item);

    /** Boots, leggings, chestplate, helmet; empty pieces are null. */
    ItemStack[] getArmorContents();

    ItemStack getItem(EquipmentSlot slot);

    @Override
    HumanEntity getHolder();
}
