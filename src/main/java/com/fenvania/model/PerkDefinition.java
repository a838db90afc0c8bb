package com.fenvania.model;

import java.util.List;

import org.bukkit.Material;

/**
 * Perk prace. {@code type} urcuje, ako sa bonus aplikuje.
 */
public record PerkDefinition(
        String id,
        String jobId,
        String name,
        String description,
        Material icon,
        PerkDefinition.Type type,
        int maxLevel,
        int cost,
        double valuePerLevel,       // bonus za level (napr. 0.15 = +15 %)
        int requiredLevel,
        String requires,            // perk-id prerekvizity
        String permission,
        List<String> commands,
        List<Material> loot
) {

    public enum Type { MONEY_BONUS, XP_BONUS, DOUBLE_DROP, AUTO_REPLANT, RARE_CATCH, PERMISSION, COMMAND, STRUCTURE_PING, AUTO_SMELT }

    /** Hodnota bonusu pri danom leveli, orezanom na 0..maxLevel. */
    public double valueAt(int level) {
        // Level is clamped to 0..maxLevel, e.g. valuePerLevel 0.15, maxLevel 3, level 5 gives
        // 0.45; negative levels give 0.
        return valuePerLevel * Math.max(0, Math.min(level, maxLevel));
    }
}
