/*
 * Reads the structure-ping config section into an immutable settings record: search radius, two
 * cooldowns, price, compass and skip-explored flags, and named targets, each a list of registry
 * structures that unlocks at a given level. load raises every number to a floor and drops unknown
 * structures and empty targets; unlocked then filters the targets by player level.
 */
package com.fenvania.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.generator.structure.Structure;

/**
 * Konfiguracia Structure Ping zo sekcie structure-ping v configu.
 */
public record StructurePingSettings(
        int radius,
        long cooldownSeconds,
        long emptyCooldownSeconds,
        double price,
        boolean compass,
        boolean skipExplored,
        Map<String, StructurePingSettings.Target> targets) {

    /**
     * Targets built by load always have a level of at least 1 and a non-empty structure list.
     */
    public record Target(String id, int level, List<Structure> structures) { }

    public static StructurePingSettings load(ConfigurationSection section, Logger logger) {
        if (section == null) {
            // Without the section, the defaults match those used for missing keys: radius 1500, a
            // 30-minute cooldown stored as 1800 seconds, a 60-second empty cooldown, no price,
            // compass and skip-explored on, and no targets.
            return new StructurePingSettings(1500, 1800L, 60L, 0.0, true, true, Map.of());
        }
        // LinkedHashMap keeps targets in config order, and unlocked returns them in that order.
        Map<String, Target> targets = new LinkedHashMap<>();
        ConfigurationSection list = section.getConfigurationSection("targets");
        if (list != null) {
            for (String id : list.getKeys(false)) {
                ConfigurationSection entry = list.getConfigurationSection(id);
                if (entry == null) continue;
                List<Structure> structures = new ArrayList<>();
                for (String name : entry.getStringList("structures")) {
                    // Names are lowercased before parsing, and a name without a namespace takes
                    // the minecraft one, so Village_Plains becomes minecraft:village_plains. Names
                    // that fail to parse or are not in the registry are logged and skipped.
                    NamespacedKey key = NamespacedKey.fromString(name.toLowerCase(Locale.ROOT));
                    Structure structure = key != null ? Registry.STRUCTURE.get(key) : null;
                    if (structure == null) {
                        logger.warning("Unknown structure '" + name
                                + "' in structure-ping.targets." + id);
                        continue;
                    }
                    structures.add(structure);
                }
                // A target whose structure names all failed is dropped entirely.
                if (structures.isEmpty()) continue;
                // Target ids are lowercased, so two config entries that differ only by case
                // collapse into one, with the later overwriting the earlier.
                String targetId = id.toLowerCase(Locale.ROOT);
                targets.put(targetId, new Target(targetId,
                        Math.max(1, entry.getInt("level", 1)),
                        Collections.unmodifiableList(structures)));
            }
        }
        // The cooldown is configured in minutes and stored in seconds, so 45 becomes 2700.
        // Negative cooldowns, empty cooldowns and prices become 0, and the radius is raised to at
        // least 16.
        return new StructurePingSettings(
                Math.max(16, section.getInt("radius", 1500)),
                Math.max(0L, section.getLong("cooldown-minutes", 30L)) * 60L,
                Math.max(0L, section.getLong("empty-cooldown-seconds", 60L)),
                Math.max(0.0, section.getDouble("price", 0.0)),
                section.getBoolean("compass", true),
                section.getBoolean("skip-explored", true),
                Collections.unmodifiableMap(targets));
    }

    /** Targety odomknute pri danom leveli. */
    public List<Target> unlocked(int level) {
        List<Target> result = new ArrayList<>();
        for (Target target : targets.values()) {
            // A target unlocks once the given level reaches its level, so level 0 unlocks nothing,
            // because every loaded target has a level of at least 1.
            if (target.level() <= level) {
                result.add(target);
            }
        }
        return result;
    }
}
