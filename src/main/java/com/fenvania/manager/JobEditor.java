/*
 * Changes job definitions in the plugin's in-memory config and makes them take effect. createJob,
 * deleteJob and the setters address jobs under "jobs.<lower-case id>". Job existence checks go
 * through ConfigManager.getJob. Every mutator ends by calling apply, which saves the config and
 * then reloads ConfigManager. A run of edits therefore saves and reloads once per call.
 */
package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;

import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Edits jobs at runtime and writes the changes back to the plugin config.
 * Every mutation ends with a save and a reload of the configuration.
 */
public class JobEditor {

    private final FenvaNiaPlugin plugin;
    private final ConfigManager configManager;

    public JobEditor(FenvaNiaPlugin plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    /**
     * Returns false without writing anything if the lower-cased id already exists. A new job
     * starts with an empty description and an empty actions section.
     */
    public boolean createJob(String jobId, String displayName, Material icon) {
        String id = jobId.toLowerCase(Locale.ROOT);
        if (configManager.getJob(id) != null) {
            return false;
        }
        ConfigurationSection section = plugin.getConfig().createSection("jobs." + id);
        section.set("display-name", displayName);
        section.set("description", "");
        section.set("icon", icon.name());
        section.createSection("actions");
        apply();
        return true;
    }

    /**
     * Also removes the job's level-rewards entry, so no rewards remain for a deleted job; an
     * unknown id returns false.
     */
    public boolean deleteJob(String jobId) {
        String id = jobId.toLowerCase(Locale.ROOT);
        if (configManager.getJob(id) == null) {
            return false;
        }
        plugin.getConfig().set("jobs." + id, null);
        plugin.getConfig().set("level-rewards." + id, null);
        apply();
        return true;
    }

    /**
     * field may be a dotted sub-path; a null value removes that key. No existence check is made,
     * so an unknown job id creates a new entry.
     */
    public void setField(String jobId, String field, Object value) {
        plugin.getConfig().set("jobs." + jobId.toLowerCase(Locale.ROOT) + "." + field, value);
        apply();
    }

    /**
     * Action types are stored in lower case and keys in upper case. Money and xp are rounded to
     * two decimals before storing.
     */
    public void setReward(String jobId, ActionType type, String key, double money, double xp) {
        String base = "jobs." + jobId.toLowerCase(Locale.ROOT) + ".actions."
                + type.name().toLowerCase(Locale.ROOT) + "." + key.toUpperCase(Locale.ROOT);
        plugin.getConfig().set(base + ".money", round(money));
        plugin.getConfig().set(base + ".xp", round(xp));
        apply();
    }

    public void removeReward(String jobId, ActionType type, String key) {
        String actionPath = "jobs." + jobId.toLowerCase(Locale.ROOT) + ".actions."
                + type.name().toLowerCase(Locale.ROOT);
        // Deletes the key, then removes the action-type section if it became empty, so no empty
        // section is left behind.
        plugin.getConfig().set(actionPath + "." + key.toUpperCase(Locale.ROOT), null);
        ConfigurationSection section = plugin.getConfig().getConfigurationSection(actionPath);
        if (section != null && section.getKeys(false).isEmpty()) {
            plugin.getConfig().set(actionPath, null);
        }
        apply();
    }

    public void setTitle(String jobId, int level, String shortName, String fullName) {
        // Titles are keyed by the numeric level, so each level holds one short name and one full
        // name.
        String base = "jobs." + jobId.toLowerCase(Locale.ROOT) + ".titles." + level;
        plugin.getConfig().set(base + ".short", shortName);
        plugin.getConfig().set(base + ".name", fullName);
        apply();
    }

    /**
     * Rounds half up to two decimals; for example, 2.346 becomes 234.6, then 235, then 2.35.
     */
    private double round(double value) {
        return Math.round(value * 100.0) / 100.0;
    }

    /**
     * Writes the config file first, then reloads settings through ConfigManager.load.
     */
    private void apply() {
        plugin.saveConfig();
        configManager.load();
    }
}
