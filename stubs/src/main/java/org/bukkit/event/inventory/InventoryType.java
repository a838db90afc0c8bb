// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.event.inventory;

/**
 * Only some types are listed; Bukkit also has HOPPER, DISPENSER, ENCHANTING, BARREL and more.
 */
public enum InventoryType {
    CHEST(27, "Chest"), FURNACE(3, "Furnace"), WORKBENCH(10, "Crafting"), CRAFTING(5, "Crafting"),
    BREWING(5, "Brewing"), PLAYER(41, "Player"), CREATIVE(9, "Creative"), MERCHANT(3, "Villager"),
    ANVIL(3, "Repairing"), SMITHING(4, "Upgrade Gear"), BLAST_FURNACE(3, "Blast Furnace"), SMOKER(3, "Smoker"),
    LOOM(4, "Loom"), CARTOGRAPHY(3, "Cartography Table"), GRINDSTONE(3, "Repair & Disenchant"),
    STONECUTTER(2, "Stonecutter");

    private final int size;
    private final String title;

    InventoryType(int size, String title) {
        this.size = size;
        this.title = title;
    }

    public int getDefaultSize() {
        return size;
    }

    public String getDefaultTitle() {
        return title;
    }

    public enum SlotType {
        RESULT, CRAFTING, ARMOR, CONTAINER, QUICKBAR, OUTSIDE, FUEL
    }
}
