package com.fenvania.gui;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.util.MessageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Base of every plug-in menu. The menu's inventory has this object as its holder, which is how
 * {@link GUIListener} recognises it and hands the clicks to {@link #onClick}.
 */
public abstract class GuiHolder implements InventoryHolder {

    /**
     * Null until create is called, so getInventory returns null before that.
     */
    private Inventory inventory;

    /** Creates this menu's inventory; {@code &} colour codes in the title are translated. */
    public Inventory create(int size, String title) {
        // Passing this as the holder is what lets GUIListener recognise the menu. Bukkit only
        // accepts a size that is a multiple of 9, up to 54.
        inventory = Bukkit.createInventory(this, size, MessageManager.colorize(title));
        return inventory;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public static ItemStack icon(Material material, String name, String... lore) {
        return icon(material, name, Arrays.asList(lore));
    }

    /** An item with a colourised name and lore ({@code &} codes; "" is an empty line). */
    public static ItemStack icon(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Air has no meta; such an item comes back without a name or lore.
        if (meta != null) {
            meta.setDisplayName(MessageManager.colorize(name));
            List<String> lines = new ArrayList<>();
            for (String line : lore) {
                lines.add(MessageManager.colorize(line));
            }
            meta.setLore(lines);
            item.setItemMeta(meta);
        }
        return item;
    }

    /** A bar of {@code length} marks, green for the filled part ({@code &} codes); max <= 0 is full. */
    public static String progressBar(double value, double max, int length) {
        // The ratio is clamped to 0..1, so fill stays between 0 and length. Example: value 3, max
        // 4, length 10 gives 0.75 * 10 = 7.5, rounded to 8 green and 2 grey.
        int fill = max <= 0 ? length : (int) Math.round(Math.max(0, Math.min(1, value / max)) * length);
        return "&a" + "|".repeat(fill) + "&7" + "|".repeat(length - fill);
    }

    /** A click in this menu's own inventory (the plug-in has already cancelled it). */
    public abstract void onClick(FenvaNiaPlugin plugin, Player player, InventoryClickEvent event);
}
