// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.enchantments;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** An enchantment kind; the constants are the vanilla ones. */
public abstract class Enchantment implements Keyed {

    public static final Enchantment SILK_TOUCH = of("silk_touch", 1);

    private final NamespacedKey key;
    private final int maxLevel;

    protected Enchantment(NamespacedKey key, int maxLevel) {
        this.key = key;
        this.maxLevel = maxLevel;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public int getStartLevel() {
        return 1;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    @Override
    public String toString() {
        return "Enchantment{" + key + "}";
    }

    private static Enchantment of(String name, int maxLevel) {
        return new Enchantment(NamespacedKey.fromString("minecraft:" + name), maxLevel) { };
    }
}
