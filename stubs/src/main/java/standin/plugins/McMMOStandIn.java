// Part of the stand-in of mcMMO (tests and launcher only).
package standin.plugins;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Skill XP per player and skill. */
public final class McMMOStandIn {

    private static final Set<String> SKILLS = Set.of("ACROBATICS", "ALCHEMY", "ARCHERY", "AXES", "CROSSBOWS",
            "EXCAVATION", "FISHING", "HERBALISM", "MACES", "MINING", "REPAIR", "SWORDS", "TAMING", "TRIDENTS",
            "UNARMED", "WOODCUTTING");
    private static final Set<String> REASONS = Set.of("PVP", "PVE", "VAMPIRISM", "SHARED_PVP", "SHARED_PVE",
            "COMMAND", "UNKNOWN");
    private static final Map<String, Float> XP = new ConcurrentHashMap<>();

    private McMMOStandIn() {
    }

    public static void reset() {
        XP.clear();
    }

    public static void addXp(UUID player, String skill, float xp, String reason) {
        String name = skill.toUpperCase(Locale.ROOT);
        if (!SKILLS.contains(name)) {
            throw new IllegalArgumentException("Invalid skill: " + skill);
        }
        if (!REASONS.contains(reason.toUpperCase(Locale.ROOT))) {
            throw new IllegalArgumentException("Invalid XP gain reason: " + reason);
        }
        // XP only piles up in this stub, with no multipliers, caps or level-ups, which mcMMO
        // applies to every gain.
        XP.merge(player + ":" + name, xp, Float::sum);
    }

    /** The raw XP a player got in a skill. */
    public static float xp(UUID player, String skill) {
        return XP.getOrDefault(player + ":" + skill.toUpperCase(Locale.ROOT), 0f);
    }
}
