// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.generator.structure;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** A kind of generated structure; the constants are the vanilla ones. */
public abstract class Structure implements Keyed {

    public static final Structure VILLAGE_PLAINS = of("village_plains");
    public static final Structure VILLAGE_DESERT = of("village_desert");
    public static final Structure VILLAGE_SAVANNA = of("village_savanna");
    public static final Structure VILLAGE_SNOWY = of("village_snowy");
    public static final Structure VILLAGE_TAIGA = of("village_taiga");
    public static final Structure ANCIENT_CITY = of("ancient_city");

    private final NamespacedKey key;

    protected Structure(NamespacedKey key) {
        this.key = key;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "Structure{" + key + "}";
    }

    private static Structure of(String name) {
        // Bukkit reads these from its registry; here each is built.
        return new Structure(NamespacedKey.fromString("minecraft:" + name)) { };
    }
}
