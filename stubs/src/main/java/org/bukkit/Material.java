// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit;

import java.util.Locale;
import java.util.Set;

import org.bukkit.block.data.BlockData;

import standin.StandInBlockData;

/** Blocks and items. A constant's argument: 1 = an item only, 2 = a block without an item; none = both. */
public enum Material {
    // air and natural blocks
    AIR, STONE, DEEPSLATE, COBBLED_DEEPSLATE, GRASS_BLOCK, DIRT, COBBLESTONE, SAND, GRAVEL, GLASS, SUSPICIOUS_SAND,
    SUSPICIOUS_GRAVEL, MUSHROOM_STEM, BARRIER, SPAWNER,
    // ores and mineral blocks
    COAL_ORE, DEEPSLATE_COAL_ORE, IRON_ORE, DEEPSLATE_IRON_ORE, COPPER_ORE, DEEPSLATE_COPPER_ORE, GOLD_ORE,
    DEEPSLATE_GOLD_ORE, REDSTONE_ORE, DEEPSLATE_REDSTONE_ORE, EMERALD_ORE, DEEPSLATE_EMERALD_ORE, LAPIS_ORE,
    DEEPSLATE_LAPIS_ORE, DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE, NETHER_GOLD_ORE, NETHER_QUARTZ_ORE, ANCIENT_DEBRIS,
    // wood
    OAK_LOG, OAK_SAPLING, OAK_SIGN, SPRUCE_LOG, BIRCH_LOG, BAMBOO_BLOCK,
    // plants and crops
    WHEAT, NETHER_WART, SUGAR_CANE, CACTUS, BAMBOO, KELP, CHORUS_FLOWER, TWISTING_VINES, WEEPING_VINES, CARROTS(2),
    POTATOES(2), BEETROOTS(2), COCOA(2), SWEET_BERRY_BUSH(2), MELON_STEM(2), PUMPKIN_STEM(2), TORCHFLOWER_CROP(2),
    PITCHER_CROP(2), CAVE_VINES(2),
    // seeds and crop items
    WHEAT_SEEDS(1), CARROT(1), POTATO(1), BEETROOT(1), COCOA_BEANS(1), SWEET_BERRIES(1),
    // work blocks and containers
    CRAFTING_TABLE, FURNACE, SMOKER, BREWING_STAND, ENCHANTING_TABLE, BARREL, CHEST, TORCH, CRAFTER, PLAYER_HEAD,
    // blocks without an item
    FIRE(2), CAVE_AIR(2), VOID_AIR(2), REDSTONE_WIRE(2), TRIPWIRE(2), FROSTED_ICE(2), WALL_TORCH(2),
    // dyes
    LIME_DYE(1), GRAY_DYE(1), RED_DYE(1),
    // materials and drops
    COAL(1), RAW_IRON(1), RAW_GOLD(1), RAW_COPPER(1), IRON_INGOT(1), GOLD_INGOT(1), COPPER_INGOT(1), GOLD_NUGGET(1),
    DIAMOND(1), EMERALD(1), REDSTONE(1), LAPIS_LAZULI(1), QUARTZ(1), STICK(1), STRING(1), BLAZE_POWDER(1),
    NAUTILUS_SHELL(1), HEART_OF_THE_SEA(1), NETHER_STAR(1), EXPERIENCE_BOTTLE(1),
    // items
    ARROW(1), BOOK(1), WRITABLE_BOOK(1), ENCHANTED_BOOK(1), PAPER(1), CLOCK(1), COMPASS(1), MAP(1), NAME_TAG(1),
    SADDLE(1), POTION(1), BUCKET(1), ELYTRA(1), BOW(1), FISHING_ROD(1), SHEARS(1), BRUSH(1),
    // tools
    IRON_PICKAXE(1), IRON_AXE(1), DIAMOND_PICKAXE(1),
    // armour
    GOLDEN_HELMET(1),
    // food and fish
    BREAD(1), COOKED_BEEF(1), COOKED_PORKCHOP(1), CHICKEN(1), COD(1), SALMON(1), TROPICAL_FISH(1), PUFFERFISH(1),
    ROTTEN_FLESH(1);

    private static final Set<String> SINGLE = Set.of("POTION", "BOW", "SHEARS", "FISHING_ROD", "ELYTRA", "BRUSH",
            "SADDLE", "ENCHANTED_BOOK", "WRITABLE_BOOK");

    private final int kind;

    Material() {
        this(0);
    }

    Material(int kind) {
        this.kind = kind;
    }

    public boolean isBlock() {
        return kind != 1;
    }

    public boolean isItem() {
        return kind != 2;
    }

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    public int getMaxStackSize() {
        String n = name();
        if (SINGLE.contains(n) || n.matches(".*_(SWORD|PICKAXE|AXE|SHOVEL|HOE|HELMET|CHESTPLATE|LEGGINGS|BOOTS|BOAT"
                + "|RAFT|BUCKET|BED|STEW|SOUP)")) {
            return 1;
        }
        return this == BUCKET || n.endsWith("_SIGN") || n.endsWith("_BANNER") ? 16 : 64;
    }

    /** A new block data of this block, in its default state (age 0 for crops). */
    public BlockData createBlockData() {
        if (!isBlock()) {
            throw new IllegalArgumentException(this + " is not a block");
        }
        return StandInBlockData.create(this);
    }

    /** Looks a name up as the server does: any case, an optional minecraft: prefix, spaces as _. Null if unknown. */
    public static Material matchMaterial(String name) {
        if (name == null) {
            return null;
        }
        // Trims and strips the prefix in any case; Bukkit does neither, so " stone" and
        // "MINECRAFT:stone" give null there.
        String key = name.trim();
        if (key.toLowerCase(Locale.ROOT).startsWith("minecraft:")) {
            key = key.substring("minecraft:".length());
        }
        key = key.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("\\W", "");
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
