// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataHolder;

public interface ItemMeta extends Cloneable, PersistentDataHolder {

    boolean hasDisplayName();

    String getDisplayName();

    void setDisplayName(String name);

    /** A copy of the lore, or null. */
    List<String> getLore();

    void setLore(List<String> lore);

    int getEnchantLevel(Enchantment enchantment);

    Map<Enchantment, Integer> getEnchants();

    /** False if not added (already there, or above the maximum without ignoreLevelRestriction). */
    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);
}
