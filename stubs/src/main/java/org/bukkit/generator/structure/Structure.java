// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.generator.structure;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** A kind of generated structure; the constants are the vanilla ones. */
public abstract class Structure implements Keyed {

    public static final Structure PILLAGER_OUTPOST = of("pillager_outpost");
    public static final Structure MINESHAFT = of("mineshaft");
    public static final Structure MINESHAFT_MESA = of("mineshaft_mesa");
    public static final Structure MANSION = of("mansion");
    public static final Structure JUNGLE_PYRAMID = of("jungle_pyramid");
    public static final Structure DESERT_PYRAMID = of("desert_pyramid");
    public static final Structure IGLOO = of("igloo");
    public static final Structure SHIPWRECK = of("shipwreck");
    public static final Structure SHIPWRECK_BEACHED = of("shipwreck_beached");
    public static final Structure SWAMP_HUT = of("swamp_hut");
    public static final Structure STRONGHOLD = of("stronghold");
    public static final Structure MONUMENT = of("monument");
    public static final Structure OCEAN_RUIN_COLD = of("ocean_ruin_cold");
    public static final Structure OCEAN_RUIN_WARM = of("ocean_ruin_warm");
    public static final Structure FORTRESS = of("fortress");
    public static final Structure NETHER_FOSSIL = of("nether_fossil");
    public static final Structure END_CITY = of("end_city");
    public static final Structure BURIED_TREASURE = of("buried_treasure");
    public static final Structure BASTION_REMNANT = of("bastion_remnant");
    public static final Structure VILLAGE_PLAINS = of("village_plains");
    public static final Structure VILLAGE_DESERT = of("village_desert");
    public static final Structure VILLAGE_SAVANNA = of("village_savanna");
    public static final Structure VILLAGE_SNOWY = of("village_snowy");
    public static final Structure VILLAGE_TAIGA = of("village_taiga");
    public static final Structure RUINED_PORTAL = of("ruined_portal");
    public static final Structure ANCIENT_CITY = of("ancient_city");
    public static final Structure TRAIL_RUINS = of("trail_ruins");
    public static final Structure TRIAL_CHAMBERS = of("trial_chambers");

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
        return new Structure(NamespacedKey.fromString("minecraft:" + name)) { };
    }
}
