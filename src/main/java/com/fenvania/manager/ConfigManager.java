/*
 * Reads the plugin's config.yml into typed fields and lookup maps that the rest of the plugin
 * queries, and can read it again on demand. load() clears every collection and then fills it
 * again. It reads scalar settings with defaults first, then the multiplier maps, then jobs, level
 * rewards, boost items, quests and perks, each from its own section. Job, quest, perk and
 * level-reward keys are stored lowercased, and the single-item lookups lowercase their argument.
 * Unknown enum names, bad numbers and missing sections are logged and skipped, or replaced by a
 * fallback, rather than stopping the load. Most accessors return the live internal collections,
 * not copies.
 */
package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionReward;
import com.fenvania.api.ActionType;
import com.fenvania.api.JobTitle;
import com.fenvania.model.BoostItem;
import com.fenvania.model.JobDefinition;
import com.fenvania.model.PerkDefinition;
import com.fenvania.model.Quest;
import com.fenvania.model.StructurePingSettings;
import com.fenvania.util.Formula;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Loads and exposes everything from config.yml. Reload safe.
 */
public class ConfigManager {

    /**
     * Supplies the configuration, the reloadConfig call and the logger that every warning goes
     * through.
     */
    private final FenvaNiaPlugin plugin;

    /**
     * Keyed by lowercased job id; the LinkedHashMap keeps config order, so getJobList lists jobs
     * in the order they appear in the file.
     */
    private final Map<String, JobDefinition> jobs = new LinkedHashMap<>();
    /**
     * Outer key is the lowercased job id and inner key the level number. A job named under
     * level-rewards with no valid levels still gets an empty inner map.
     */
    private final Map<String, Map<Integer, LevelReward>> levelRewards = new HashMap<>();
    /**
     * Keyed by the flattened dotted path under multipliers.worlds; values that are not numbers are
     * stored as 1.0.
     */
    private final Map<String, Double> worldMultipliers = new HashMap<>();
    private final Map<String, Double> permissionMultipliers = new HashMap<>();
    /**
     * Maps each flattened permission path to a cooldown in seconds; values that are not numbers
     * take the default read from job-switch-cooldown.default-seconds.
     */
    private final Map<String, Long> jobSwitchCooldownPermissions = new HashMap<>();
    private final List<BoostItem> boostItems = new ArrayList<>();
    /**
     * Keyed by lowercased quest key and kept in config order.
     */
    private final Map<String, Quest> quests = new LinkedHashMap<>();
    /**
     * Outer key is the lowercased job id and inner key the lowercased perk id, both kept in config
     * order.
     */
    private final Map<String, Map<String, PerkDefinition>> perks = new LinkedHashMap<>();
    /**
     * Holds lowercased job ids, so a membership check must lowercase its argument first.
     */
    private final Set<String> boostJobs = new HashSet<>();

    /**
     * Replaced on every load by FeatureSettings.load, and null until the first load.
     */
    private FeatureSettings features;
    private Formula xpCurveFormula;
    private Formula moneyFormula;
    private Formula xpGainFormula;
    private double xpBase;
    private double xpExponent;
    private int maxLevel;
    private boolean prestigeEnabled;
    private int prestigeFromLevel;
    private int prestigeMaxTier;
    private double prestigeBonusPercent;
    private int jobsLimitDefault;
    private long jobSwitchCooldownDefaultSeconds;
    private int antiExploitCooldownSeconds;
    private boolean denyPlayerPlacedBlocks;
    private int playerPlacedTrackLimit;
    private boolean denySpawnerMobs;
    private boolean denyCreative;
    private boolean denyTamedAnimals;
    /**
     * Starts as an empty immutable list, so the getter never returns null before load runs.
     */
    private List<String> disabledWorlds = List.of();
    private boolean boostActive;
    private double boostMultiplier;
    /**
     * Epoch milliseconds; 0 or less means the boost has no end time, as isBoostActive checks.
     */
    private long boostUntilMillis;
    private double leavePenaltyPercent;
    private boolean leaveKeepArchive;
    private boolean incomeLimitEnabled;
    private long incomeLimitIntervalSeconds;
    private double incomeLimitMax;
    private boolean levelupSoundEnabled;
    /**
     * Holds a usable sound before the first load; parseSound overwrites it on every load.
     */
    private Sound levelupSound = Sound.ENTITY_PLAYER_LEVELUP;
    private float levelupSoundVolume;
    private float levelupSoundPitch;
    private boolean questsEnabled;
    private int questsPerDay;
    private int questResetHour;
    private boolean chatEnabled;
    private String chatFormat;
    private boolean exploreEnabled;
    private int exploreMaxStoredChunks;
    private StructurePingSettings structurePing;
    /**
     * An EnumMap from input material to smelted output material, filled only from pairs whose
     * names both parse.
     */
    private final Map<Material, Material> smeltResults = new EnumMap<>(Material.class);
    private double smeltXp;
    private double exploreElytraMultiplier;
    private int exploreMaxChunksPerMinute;
    private String defaultLocale;
    private boolean useClientLocale;

    public ConfigManager(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Every collection is cleared first, so entries removed from the file disappear on reload, and
     * scalar fields are simply overwritten. Some reads depend on earlier ones: prestigeFromLevel
     * defaults to maxLevel, and the permission cooldowns fall back to the default seconds.
     */
    public void load() {
        jobs.clear();
        levelRewards.clear();
        worldMultipliers.clear();
        permissionMultipliers.clear();
        jobSwitchCooldownPermissions.clear();
        boostItems.clear();
        quests.clear();
        perks.clear();
        boostJobs.clear();
        FileConfiguration config = plugin.getConfig();

        xpBase = config.getDouble("xp-curve.xp-base", 100.0);
        xpExponent = config.getDouble("xp-curve.xp-exponent", 1.5);
        maxLevel = config.getInt("xp-curve.max-level", 100);
        // Each formula string is parsed once here, so later evaluation reuses the parsed Formula.
        // The default curve refers to base, level and exponent.
        xpCurveFormula = Formula.parse(config.getString("xp-curve.formula", "base * level ^ exponent"));
        moneyFormula = Formula.parse(config.getString("formulas.money", "money * multiplier"));
        xpGainFormula = Formula.parse(config.getString("formulas.xp", "xp * multiplier"));
        prestigeEnabled = config.getBoolean("prestige.enabled", true);
        // The default is the maxLevel read just above, so this must stay after that line. Example:
        // max-level 80 with no from-level gives prestige from level 80.
        prestigeFromLevel = config.getInt("prestige.from-level", maxLevel);
        prestigeMaxTier = config.getInt("prestige.max-tier", 10);
        prestigeBonusPercent = config.getDouble("prestige.bonus-per-tier-percent", 2.0);
        jobsLimitDefault = config.getInt("jobs-limit.default", 1);
        // Must be read before the job-switch-cooldown.permissions loop, which uses it as the
        // fallback for values that are not numbers.
        jobSwitchCooldownDefaultSeconds = config.getLong("job-switch-cooldown.default-seconds", 86400L);
        antiExploitCooldownSeconds = config.getInt("anti-exploit.block-cooldown-seconds", 10);
        denyPlayerPlacedBlocks = config.getBoolean("anti-exploit.deny-player-placed-blocks", true);
        playerPlacedTrackLimit = config.getInt("anti-exploit.player-placed-track-limit", 50000);
        denySpawnerMobs = config.getBoolean("anti-exploit.deny-spawner-mobs", true);
        denyCreative = config.getBoolean("anti-exploit.deny-creative", true);
        denyTamedAnimals = config.getBoolean("anti-exploit.deny-tamed-animals", true);
        disabledWorlds = config.getStringList("anti-exploit.disabled-worlds");
        leavePenaltyPercent = config.getDouble("leave-penalty.level-loss-percent", 20.0);
        leaveKeepArchive = config.getBoolean("leave-penalty.keep-progress", true);
        incomeLimitEnabled = config.getBoolean("income-limit.enabled", false);
        incomeLimitIntervalSeconds = config.getLong("income-limit.interval-seconds", 3600L);
        incomeLimitMax = config.getDouble("income-limit.max-money", 5000.0);
        levelupSoundEnabled = config.getBoolean("sounds.levelup.enabled", true);
        levelupSound = parseSound(config.getString("sounds.levelup.sound", "ENTITY_PLAYER_LEVELUP"));
        levelupSoundVolume = (float) config.getDouble("sounds.levelup.volume", 1.0);
        levelupSoundPitch = (float) config.getDouble("sounds.levelup.pitch", 1.0);
        questsEnabled = config.getBoolean("quests.enabled", true);
        questsPerDay = config.getInt("quests.per-day", 3);
        questResetHour = config.getInt("quests.reset-hour", 0);
        chatEnabled = config.getBoolean("chat.enabled", false);
        chatFormat = config.getString("chat.format", "&8[&6%title%&8] &r%message%");
        exploreEnabled = config.getBoolean("explore.enabled", true);
        exploreMaxStoredChunks = config.getInt("explore.max-stored-chunks", 20000);
        // Negative values are clamped to 0, so an elytra-multiplier of -0.5 is stored as 0, and
        // the same happens for max-chunks-per-minute.
        exploreElytraMultiplier = Math.max(0, config.getDouble("explore.elytra-multiplier", 0.1));
        exploreMaxChunksPerMinute = Math.max(0, config.getInt("explore.max-chunks-per-minute", 30));
        // Cleared here rather than at the top of load, but still before the refill, so stale pairs
        // never survive a reload.
        smeltResults.clear();
        ConfigurationSection smelt = config.getConfigurationSection("auto-smelt.items");
        if (smelt != null) {
            for (String from : smelt.getKeys(false)) {
                // Both key and value are upper-cased and parsed as materials. Example: "iron_ore:
                // iron_ingot" maps IRON_ORE to IRON_INGOT. If either name is unknown or missing,
                // the pair is dropped, and an unknown name is also logged.
                Material in = parseMaterial(from, null, "auto-smelt.items");
                Material out = parseMaterial(smelt.getString(from), null, "auto-smelt.items." + from);
                if (in != null && out != null) smeltResults.put(in, out);
            }
        }
        // Clamped at 0, so a negative xp-per-item gives no smelt XP instead of a loss.
        smeltXp = Math.max(0, config.getDouble("auto-smelt.xp-per-item", 0.7));
        structurePing = StructurePingSettings.load(config.getConfigurationSection("structure-ping"), plugin.getLogger());
        // Lowercased with Locale.ROOT, so "EN" and "en" both give "en" whatever the server's
        // default locale.
        defaultLocale = config.getString("locale.default", "en").toLowerCase(Locale.ROOT);
        useClientLocale = config.getBoolean("locale.use-client-locale", false);

        boostActive = config.getBoolean("multipliers.boost.active", false);
        boostMultiplier = config.getDouble("multipliers.boost.multiplier", 1.0);
        boostUntilMillis = config.getLong("multipliers.boost.until-unix-millis", 0L);
        // Each job id is lowercased before being added, so "Miner" and "miner" collapse into one
        // entry.
        for (String job : config.getStringList("multipliers.boost.jobs")) {
            boostJobs.add(job.toLowerCase(Locale.ROOT));
        }

        // Hands the whole configuration and the logger to FeatureSettings, which reads its own
        // keys.
        features = FeatureSettings.load(config, plugin.getLogger());

        // Flattening lets nested sections hold grouped keys; for example, vip containing weekend:
        // 2.0 becomes the single key "vip.weekend".
        readDoubleSection(config.getConfigurationSection("multipliers.worlds"), worldMultipliers);
        readDoubleSection(config.getConfigurationSection("multipliers.permissions"), permissionMultipliers);
        for (Map.Entry<String, Object> entry : flatten(config.getConfigurationSection("job-switch-cooldown.permissions")).entrySet()) {
            // A numeric value is cast to long, so 3600.9 becomes 3600 seconds; any other value,
            // such as a string, takes jobSwitchCooldownDefaultSeconds (86400 unless configured).
            long seconds = entry.getValue() instanceof Number number ? number.longValue() : jobSwitchCooldownDefaultSeconds;
            jobSwitchCooldownPermissions.put(entry.getKey(), seconds);
        }

        ConfigurationSection jobsSection = config.getConfigurationSection("jobs");
        if (jobsSection != null) {
            for (String jobId : jobsSection.getKeys(false)) {
                // The id is lowercased for storage, but the original key is used to fetch the
                // subsection. If two keys differ only in case, the one loaded later replaces the
                // earlier in jobs.
                loadJob(jobId.toLowerCase(Locale.ROOT), jobsSection.getConfigurationSection(jobId));
            }
        }

        // These four sections are read independently of the jobs map, so an id used in them need
        // not match a loaded job.
        loadLevelRewards(config.getConfigurationSection("level-rewards"));
        loadBoostItems(config.getConfigurationSection("multipliers.items"));
        loadQuests(config.getConfigurationSection("quests.pool"));
        loadPerks(config.getConfigurationSection("perks.jobs"));

        // Reports only the job and quest counts.
        plugin.getLogger().info("Config loaded: " + jobs.size() + " job(s), " + quests.size() + " quest template(s).");
    }

    private void readDoubleSection(ConfigurationSection section, Map<String, Double> target) {
        for (Map.Entry<String, Object> entry : flatten(section).entrySet()) {
            // A Number becomes its double value and anything else becomes 1.0. Example: "nether:
            // 1.5" gives 1.5, and "nether: fast" gives 1.0.
            target.put(entry.getKey(), entry.getValue() instanceof Number number ? number.doubleValue() : 1.0);
        }
    }

    /** Flattens nested sections to dot-joined keys, e.g. "vip.weekend". */
    private Map<String, Object> flatten(ConfigurationSection section) {
        // A LinkedHashMap keeps the order in which collect visits the keys.
        Map<String, Object> flat = new LinkedHashMap<>();
        collect(section, "", flat);
        return flat;
    }

    private void collect(ConfigurationSection section, String prefix, Map<String, Object> target) {
        // A missing section adds nothing, so flatten returns an empty map and callers need no null
        // check.
        if (section == null) {
            return;
        }
        // getValues(false) yields only direct children; nested sections are reached by the
        // recursion below, which joins keys with dots.
        for (Map.Entry<String, Object> entry : section.getValues(false).entrySet()) {
            String path = prefix.isEmpty() ? entry.getKey() : prefix + "." + entry.getKey();
            if (entry.getValue() instanceof ConfigurationSection child) {
                collect(child, path, target);
            } else {
                // Leaf values are stored as they are, whatever their type; readers decide how to
                // treat values that are not numbers.
                target.put(path, entry.getValue());
            }
        }
    }

    private Sound parseSound(String name) {
        try {
            // The name is upper-cased first, so "entity_player_levelup" resolves the same as the
            // enum constant name.
            return Sound.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            // An unknown name is logged and replaced by the level-up sound rather than failing the
            // load.
            plugin.getLogger().warning("Unknown sound '" + name + "', falling back to ENTITY_PLAYER_LEVELUP");
            return Sound.ENTITY_PLAYER_LEVELUP;
        }
    }

    private Material parseMaterial(String name, Material fallback, String context) {
        if (name == null) {
            // A missing name returns the fallback without a warning; only a present but unknown
            // name is logged.
            return fallback;
        }
        try {
            return Material.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Unknown material '" + name + "' in " + context);
            // Callers pass null as the fallback when a bad material should drop the entry, and a
            // real material such as PAPER when a default icon is wanted.
            return fallback;
        }
    }

    private void loadJob(String jobId, ConfigurationSection section) {
        if (section == null) {
            return;
        }
        String displayName = section.getString("display-name", jobId);
        String description = section.getString("description", "");
        // A missing or unknown icon gives PAPER, and only the unknown case is logged.
        Material icon = parseMaterial(section.getString("icon"), Material.PAPER, "job " + jobId);
        JobDefinition definition = new JobDefinition(jobId, displayName, description, icon);
        // No fallback to the bundled defaults: a skill cleared in the editor ("none") stays cleared.
        definition.setMcmmoSkill(section.getString("mcmmo-skill", null));
        definition.setMcmmoXpFactor(section.getDouble("mcmmo-xp-factor", 1.0));
        String economy = section.getString("economy");
        // The backend name is lowercased, and null is kept when the key is absent.
        definition.setEconomyBackend(economy != null ? economy.toLowerCase(Locale.ROOT) : null);

        ConfigurationSection actionsSection = section.getConfigurationSection("actions");
        if (actionsSection != null) {
            for (String actionKey : actionsSection.getKeys(false)) {
                ActionType type;
                try {
                    // Action keys are matched case-insensitively against ActionType; an unknown
                    // key is logged and its whole block of rewards is skipped.
                    type = ActionType.valueOf(actionKey.toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Unknown action type '" + actionKey + "' in job " + jobId);
                    continue;
                }
                ConfigurationSection entries = actionsSection.getConfigurationSection(actionKey);
                if (entries == null) {
                    continue;
                }
                // Entry keys are passed to addAction as written, without lowercasing.
                for (String entryKey : entries.getKeys(false)) {
                    ConfigurationSection rewardSection = entries.getConfigurationSection(entryKey);
                    if (rewardSection == null) {
                        continue;
                    }
                    // money-per-level wins over money when both are present; example:
                    // money-per-level 0.5 with money 2 stores 0.5. Either value goes into the same
                    // ActionReward field, so the reward does not record which key supplied it.
                    double money = rewardSection.contains("money-per-level")
                            ? rewardSection.getDouble("money-per-level", 0)
                            : rewardSection.getDouble("money", 0);
                    double xp = rewardSection.contains("xp-per-level")
                            ? rewardSection.getDouble("xp-per-level", 0)
                            : rewardSection.getDouble("xp", 0);
                    definition.addAction(type, entryKey, new ActionReward(money, xp));
                }
            }
        }

        ConfigurationSection titleSection = section.getConfigurationSection("titles");
        if (titleSection != null) {
            for (String levelKey : titleSection.getKeys(false)) {
                ConfigurationSection entry = titleSection.getConfigurationSection(levelKey);
                if (entry == null) {
                    continue;
                }
                try {
                    // Title keys must be whole numbers; "10" works, while "ten" is logged and that
                    // title skipped.
                    int level = Integer.parseInt(levelKey);
                    // The short name falls back to name, then to "", and the full name falls back
                    // to the short name. Example: only name "Miner" gives "Miner" for both; only
                    // short "Mn" gives "Mn" for both; neither gives "" for both.
                    String shortName = entry.getString("short", entry.getString("name", ""));
                    String fullName = entry.getString("name", shortName);
                    definition.addTitle(new JobTitle(level, shortName, fullName));
                } catch (NumberFormatException e) {
                    plugin.getLogger().warning("Invalid title level '" + levelKey + "' in job " + jobId);
                }
            }
        }

        // The job is registered only after its actions and titles are read; a null section returns
        // earlier and registers nothing.
        jobs.put(jobId, definition);
    }

    private void loadLevelRewards(ConfigurationSection rewardsSection) {
        if (rewardsSection == null) {
            return;
        }
        for (String jobId : rewardsSection.getKeys(false)) {
            Map<Integer, LevelReward> map = new HashMap<>();
            ConfigurationSection jobRewards = rewardsSection.getConfigurationSection(jobId);
            // A job key that is not a section still gets an empty reward map stored below.
            if (jobRewards != null) {
                for (String levelKey : jobRewards.getKeys(false)) {
                    ConfigurationSection rewardSection = jobRewards.getConfigurationSection(levelKey);
                    if (rewardSection == null) {
                        continue;
                    }
                    try {
                        int level = Integer.parseInt(levelKey);
                        // Money defaults to 0; commands come from the commands list under the same
                        // level key.
                        map.put(level, new LevelReward(rewardSection.getDouble("money", 0),
                                rewardSection.getStringList("commands")));
                    } catch (NumberFormatException e) {
                        plugin.getLogger().warning("Invalid level in level-rewards." + jobId + ": " + levelKey);
                    }
                }
            }
            // The job id is lowercased, matching the lowercasing in getLevelRewards.
            levelRewards.put(jobId.toLowerCase(Locale.ROOT), map);
        }
    }

    private void loadBoostItems(ConfigurationSection section) {
        if (section == null) {
            return;
        }
        for (String key : section.getKeys(false)) {
            ConfigurationSection entry = section.getConfigurationSection(key);
            if (entry == null) {
                continue;
            }
            // A missing or unknown material drops this boost item, and only the unknown case is
            // logged.
            Material material = parseMaterial(entry.getString("material"), null, "multipliers.items." + key);
            if (material == null) {
                continue;
            }
            BoostItem.Slot slot;
            try {
                // Slot defaults to ANY; an unknown slot name is logged and also becomes ANY, so
                // the item is still loaded.
                slot = BoostItem.Slot.valueOf(entry.getString("slot", "ANY").toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Unknown slot in multipliers.items." + key + ", using ANY");
                slot = BoostItem.Slot.ANY;
            }
            // Job ids are lowercased, and toList yields an unmodifiable list.
            List<String> jobIds = entry.getStringList("jobs").stream()
                    .map(id -> id.toLowerCase(Locale.ROOT)).toList();
            // The item keeps its config key in its original case; both multipliers default to 1.0.
            boostItems.add(new BoostItem(key, material, entry.getString("name-contains"),
                    entry.getString("lore-contains"),
                    slot, jobIds, entry.getDouble("money-multiplier", 1.0),
                    entry.getDouble("xp-multiplier", 1.0)));
        }
    }

    private void loadQuests(ConfigurationSection section) {
        if (section == null) {
            return;
        }
        for (String key : section.getKeys(false)) {
            ConfigurationSection entry = section.getConfigurationSection(key);
            if (entry == null) {
                continue;
            }
            ActionType type;
            try {
                // action defaults to BREAK; an unknown action name is logged and the quest
                // skipped.
                type = ActionType.valueOf(entry.getString("action", "BREAK").toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Unknown action type in quests.pool." + key);
                continue;
            }
            // min-amount falls back to amount, then 32; max-amount falls back to the larger of min
            // and amount. Example: only amount 16 gives min 16 and max 16; nothing set gives 32
            // and 32.
            int min = entry.getInt("min-amount", entry.getInt("amount", 32));
            int max = entry.getInt("max-amount", Math.max(min, entry.getInt("amount", min)));
            // The stored max is Math.max(min, max), so min-amount 10 with max-amount 5 becomes a
            // 10 to 10 range. Key and job are lowercased, job is "" when absent, and period is
            // weekly only for "weekly" in any case, so any other text counts as daily.
            quests.put(key.toLowerCase(Locale.ROOT), new Quest(key.toLowerCase(Locale.ROOT),
                    entry.getString("job", "").toLowerCase(Locale.ROOT),
                    type, entry.getStringList("targets"),
                    entry.getString("display-name", key),
                    parseMaterial(entry.getString("icon"), Material.BOOK, "quests.pool." + key),
                    min, Math.max(min, max),
                    entry.getDouble("reward-money", 0), entry.getDouble("reward-xp", 0),
                    entry.getStringList("reward-commands"),
                    entry.getInt("required-level", 1),
                    "weekly".equalsIgnoreCase(entry.getString("period", "daily"))));
        }
    }

    private void loadPerks(ConfigurationSection section) {
        if (section == null) {
            return;
        }
        for (String jobKey : section.getKeys(false)) {
            ConfigurationSection jobSection = section.getConfigurationSection(jobKey);
            if (jobSection == null) {
                continue;
            }
            // Lowercased so getPerks can find it with a lowercased argument.
            String jobId = jobKey.toLowerCase(Locale.ROOT);
            Map<String, PerkDefinition> jobPerks = new LinkedHashMap<>();
            for (String perkKey : jobSection.getKeys(false)) {
                ConfigurationSection entry = jobSection.getConfigurationSection(perkKey);
                if (entry == null) {
                    continue;
                }
                String context = "perks.jobs." + jobKey + "." + perkKey;
                PerkDefinition.Type type;
                try {
                    // type defaults to MONEY_BONUS; an unknown type is logged and only this perk
                    // is skipped.
                    type = PerkDefinition.Type.valueOf(entry.getString("type", "MONEY_BONUS").toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Unknown perk type in " + context);
                    continue;
                }
                List<Material> loot = new ArrayList<>();
                // Each loot name is parsed on its own, so one bad name drops only that material
                // and is logged.
                for (String name : entry.getStringList("loot")) {
                    Material material = parseMaterial(name, null, context + ".loot");
                    if (material != null) {
                        loot.add(material);
                    }
                }
                String id = perkKey.toLowerCase(Locale.ROOT);
                // requires is lowercased below so it matches the lowercased perk ids used as keys.
                String requires = entry.getString("requires");
                // Clamps: max-level is at least 1, cost and required-level at least 0. Example:
                // max-level 0 becomes 1, cost -3 becomes 0. The icon defaults to NETHER_STAR.
                jobPerks.put(id, new PerkDefinition(id, jobId,
                        entry.getString("name", perkKey), entry.getString("description", ""),
                        parseMaterial(entry.getString("icon"), Material.NETHER_STAR, context), type,
                        Math.max(1, entry.getInt("max-level", 1)),
                        Math.max(0, entry.getInt("cost", 1)),
                        entry.getDouble("value-per-level", 0),
                        Math.max(0, entry.getInt("required-level", 0)),
                        requires != null ? requires.toLowerCase(Locale.ROOT) : null,
                        entry.getString("permission"),
                        entry.getStringList("commands"), loot));
            }
            // Stored even when every perk of the job was skipped, giving an empty map.
            perks.put(jobId, jobPerks);
        }
    }

    public void reload() {
        // Re-reads the file first, so load works on fresh values rather than the cached
        // configuration.
        plugin.reloadConfig();
        try {
            load();
        } catch (Formula.FormulaException e) {
            // Only Formula.FormulaException is caught and logged as SEVERE here; any other
            // exception from load reaches the caller.
            plugin.getLogger().log(Level.SEVERE, "Invalid formula in config.yml", e);
        }
    }

    // --- Accessors ---

    public Map<String, JobDefinition> getJobs() {
        // Returns the live map, so changes made through it affect every later lookup.
        return jobs;
    }

    public JobDefinition getJob(String id) {
        // A null id gives null; any other id is lowercased to match the stored keys.
        return id == null ? null : jobs.get(id.toLowerCase(Locale.ROOT));
    }

    public List<JobDefinition> getJobList() {
        // Returns a new list, so the caller can change it without touching the jobs map.
        return new ArrayList<>(jobs.values());
    }

    public Map<Integer, LevelReward> getLevelRewards(String jobId) {
        // jobId must not be null; an unknown job gives an immutable empty map.
        return levelRewards.getOrDefault(jobId.toLowerCase(Locale.ROOT), Map.of());
    }

    public Map<String, Double> getWorldMultipliers() {
        return worldMultipliers;
    }

    public Map<String, Double> getPermissionMultipliers() {
        return permissionMultipliers;
    }

    public List<BoostItem> getBoostItems() {
        // Returns the live list that load clears and refills.
        return boostItems;
    }

    public Map<String, Quest> getQuests() {
        return quests;
    }

    public Quest getQuest(String id) {
        // A null id gives null; any other id is lowercased before lookup.
        return id == null ? null : quests.get(id.toLowerCase(Locale.ROOT));
    }

    public Map<String, PerkDefinition> getPerks(String jobId) {
        // A null or unknown job gives an immutable empty map, so callers can iterate without
        // checks.
        return jobId == null ? Map.of() : perks.getOrDefault(jobId.toLowerCase(Locale.ROOT), Map.of());
    }

    public PerkDefinition getPerk(String jobId, String perkId) {
        // perkId must not be null; it is lowercased, and null is returned when the job or perk is
        // unknown.
        return getPerks(jobId).get(perkId.toLowerCase(Locale.ROOT));
    }

    public FeatureSettings features() {
        // Null until load has run once.
        return features;
    }

    public Set<String> getBoostJobs() {
        // Returns the live set of lowercased ids.
        return boostJobs;
    }

    public Formula getXpCurveFormula() {
        return xpCurveFormula;
    }

    public Formula getMoneyFormula() {
        return moneyFormula;
    }

    public Formula getXpGainFormula() {
        return xpGainFormula;
    }

    public double getXpBase() {
        return xpBase;
    }

    public double getXpExponent() {
        return xpExponent;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public boolean isPrestigeEnabled() {
        return prestigeEnabled;
    }

    public int getPrestigeFromLevel() {
        // Defaults to maxLevel when prestige.from-level is absent.
        return prestigeFromLevel;
    }

    public int getPrestigeMaxTier() {
        return prestigeMaxTier;
    }

    public double getPrestigeBonusPercent() {
        return prestigeBonusPercent;
    }

    public int getJobsLimitDefault() {
        return jobsLimitDefault;
    }

    public long getJobSwitchCooldownDefaultSeconds() {
        return jobSwitchCooldownDefaultSeconds;
    }

    public Map<String, Long> getJobSwitchCooldownPermissions() {
        // Keys are dotted paths flattened from the permissions section.
        return jobSwitchCooldownPermissions;
    }

    public int getAntiExploitCooldownSeconds() {
        return antiExploitCooldownSeconds;
    }

    public boolean isDenyPlayerPlacedBlocks() {
        return denyPlayerPlacedBlocks;
    }

    public int getPlayerPlacedTrackLimit() {
        return playerPlacedTrackLimit;
    }

    public boolean isDenySpawnerMobs() {
        return denySpawnerMobs;
    }

    public boolean isDenyCreative() {
        return denyCreative;
    }

    public boolean isDenyTamedAnimals() {
        return denyTamedAnimals;
    }

    public List<String> getDisabledWorlds() {
        // Holds world names as written in the file, with no case change.
        return disabledWorlds;
    }

    public double getLeavePenaltyPercent() {
        return leavePenaltyPercent;
    }

    public boolean isLeaveKeepArchive() {
        return leaveKeepArchive;
    }

    public boolean isIncomeLimitEnabled() {
        return incomeLimitEnabled;
    }

    public long getIncomeLimitIntervalSeconds() {
        return incomeLimitIntervalSeconds;
    }

    public double getIncomeLimitMax() {
        return incomeLimitMax;
    }

    public boolean isLevelupSoundEnabled() {
        return levelupSoundEnabled;
    }

    public Sound getLevelupSound() {
        return levelupSound;
    }

    public float getLevelupSoundVolume() {
        return levelupSoundVolume;
    }

    public float getLevelupSoundPitch() {
        return levelupSoundPitch;
    }

    public boolean isQuestsEnabled() {
        return questsEnabled;
    }

    public int getQuestsPerDay() {
        return questsPerDay;
    }

    public int getQuestResetHour() {
        return questResetHour;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    public String getChatFormat() {
        return chatFormat;
    }

    public boolean isExploreEnabled() {
        return exploreEnabled;
    }

    public Map<Material, Material> getSmeltResults() {
        // Returns the live EnumMap, cleared and refilled on each load.
        return smeltResults;
    }

    public double getSmeltXp() {
        return smeltXp;
    }

    public double getExploreElytraMultiplier() {
        return exploreElytraMultiplier;
    }

    public int getExploreMaxChunksPerMinute() {
        return exploreMaxChunksPerMinute;
    }

    public StructurePingSettings getStructurePing() {
        return structurePing;
    }

    public int getExploreMaxStoredChunks() {
        return exploreMaxStoredChunks;
    }

    public String getDefaultLocale() {
        return defaultLocale;
    }

    public boolean isUseClientLocale() {
        return useClientLocale;
    }

    public boolean isBoostActive() {
        // An end time of 0 or less means no expiry. Otherwise the boost stops once the clock
        // passes it: with until 1000 and now 2000 this returns false, with now 900 it returns the
        // configured flag.
        if (boostActive && boostUntilMillis > 0 && System.currentTimeMillis() > boostUntilMillis) {
            return false;
        }
        return boostActive;
    }

    public double getBoostMultiplier() {
        // Returned whatever the boost state, so callers check isBoostActive separately.
        return boostMultiplier;
    }

    /** Money and commands granted when a job level is reached. */
    public record LevelReward(double money, List<String> commands) {
    }
}
