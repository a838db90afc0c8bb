package com.fenvania.integration;

import com.fenvania.FenvaNiaPlugin;

import java.lang.reflect.Method;
import java.util.logging.Level;

import org.bukkit.entity.Player;

/**
 * Soft bridge to mcMMO.
 *
 * <p>Activates automatically when mcMMO is loaded and mirrors job XP into the mcMMO skill
 * configured per job. Only {@code ExperienceAPI.addRawXP(Player, skillType, xp, reason)} is used;
 * it is reached via reflection so there is no compile-time dependency on mcMMO. Any reflection
 * failure at runtime disables the bridge for the rest of the session.
 */
public class McMMOBridge {

    private final FenvaNiaPlugin plugin;
    private Method addRawXP;
    private boolean available;

    public McMMOBridge(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Hooks mcMMO's API if the plugin is present. */
    public void setup() {
        // Without mcMMO loaded the bridge stays unavailable and addXp is a no-op; no lookup is
        // attempted.
        if (plugin.getServer().getPluginManager().getPlugin("mcMMO") == null) {
            return;
        }
        try {
            Class<?> api = Class.forName("com.gmail.nossr50.api.ExperienceAPI");
            // The signature must match exactly, including primitive float; a mismatch throws
            // NoSuchMethodException and leaves the bridge off.
            addRawXP = api.getMethod("addRawXP", Player.class, String.class, float.class, String.class);
            available = true;
            plugin.getLogger().info("mcMMO found - job XP is mirrored into the configured skills.");
        } catch (ReflectiveOperationException e) {
            plugin.getLogger().log(Level.WARNING, "mcMMO is installed but its API could not be bound", e);
        }
    }

    /** Whether skill XP can currently be granted. */
    public boolean isAvailable() {
        return available;
    }

    /**
     * Grants raw XP in the named mcMMO skill. Disables the bridge after one failure so a broken
     * mcMMO install cannot spam the log on every payout.
     */
    public void addXp(Player player, String skill, double amount) {
        // Zero, negative or missing-skill grants are dropped before any reflective call.
        if (!available || skill == null || amount <= 0) {
            return;
        }
        try {
            // Static method, so the target is null; the skill is upper-cased so config can use any
            // case, and the double is narrowed to float to fit the bound signature.
            addRawXP.invoke(null, player, skill.toUpperCase(), (float) amount, "UNKNOWN");
        } catch (ReflectiveOperationException e) {
            // Flag flips before logging so later payouts return early instead of repeating the
            // warning.
            available = false;
            plugin.getLogger().log(Level.WARNING, "mcMMO XP grant failed, integration disabled until reload", e);
        }
    }
}
