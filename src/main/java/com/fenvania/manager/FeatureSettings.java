/*
 * Reads a Bukkit FileConfiguration into one immutable record per feature and keeps them in fields
 * that plain getters return. load builds a fresh instance step by step. Scalars are read with
 * defaults and bounded by Math.max or clamp, and enum names go through parseEnum. Keyed sections
 * (contest rewards, scheduled contests, boost events, team goals) are walked entry by entry.
 * Helper methods turn cron strings, reward sections, wildcard block names and nested number
 * sections into typed values. Unknown or malformed entries are logged through the given Logger and
 * either replaced by a fallback or dropped.
 */
package com.fenvania.manager;

import com.fenvania.api.ActionType;
import com.fenvania.util.CronExpression;

import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.bukkit.boss.BarColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Feature settings parsed from the plugin configuration on every load.
 * Invalid enum values and cron expressions are logged and either replaced
 * by a default or skipped.
 */
public final class FeatureSettings {

    /**
     * Target for payout notices, read from notifications.payout-display; an unknown name falls
     * back to ACTIONBAR.
     */
    public enum PayoutDisplay {
        ACTIONBAR,
        BOSSBAR,
        CHAT,
        NONE
    }

    /**
     * What contests rank players by, read from contests.metric; an unknown name falls back to
     * MONEY.
     */
    public enum ContestMetric {
        MONEY,
        XP,
        ACTIONS
    }

    /**
     * defaultBackend is lower-cased at load; the command strings and the currency name are kept
     * exactly as configured.
     */
    public record Economy(String defaultBackend, String command, String commandFormat, String coinsEngineCurrency) {}

    /**
     * percent is clamped into 0..100 at load, so a configured 150 becomes 100.
     */
    public record Tax(boolean enabled, double percent, String fundAccount) {}

    /**
     * jobCaps keys are lower-cased job ids. permissionFactors keys are dotted paths flattened from
     * nested sections with their case kept, and only numeric leaves are included.
     */
    public record DailyLimit(boolean enabled, double defaultCap, Map<String, Double> jobCaps,
                             Map<String, Double> permissionFactors) {}

    /**
     * Load bounds: windowSeconds is at least 10, freeActions at least 0 and step at least 1.
     * reductionPerStep and minimumFactor are clamped into 0..1.
     */
    public record Diminishing(boolean enabled, int windowSeconds, int freeActions, int step,
                              double reductionPerStep, double minimumFactor) {}

    /**
     * Load bounds: halfLifeMinutes and expectedPerHour are at least 1, elasticity and minFactor at
     * least 0, and maxFactor at least 1.
     */
    public record DynamicPrices(boolean enabled, double halfLifeMinutes, double expectedPerHour,
                                double elasticity, double minFactor, double maxFactor) {}

    /**
     * aggregateTicks and bossbarSeconds are at least 1. bossbarColor falls back to GREEN when the
     * configured name is unknown.
     */
    public record Notifications(PayoutDisplay display, int aggregateTicks, BarColor bossbarColor,
                                int bossbarSeconds) {
    }

    /**
     * timeoutSeconds is raised to at least 30 at load.
     */
    public record Afk(boolean enabled, int timeoutSeconds) {}

    /**
     * spawnerMobMultiplier is clamped into 0..1. silkTouchBlocks holds upper-cased whole-name
     * patterns built by wildcard.
     */
    public record AntiExploit(double spawnerMobMultiplier, boolean persistPlacedBlocks,
                              boolean silkTouchPays, List<Pattern> silkTouchBlocks,
                              boolean worldGuardFlag) {

        /**
         * Uses matches(), so the whole material name must fit a pattern, and case counts. With
         * "*_ORE", the name "IRON_ORE" matches but "iron_ore" does not. An empty pattern list
         * protects nothing.
         */
        public boolean isSilkTouchProtected(String material) {
            for (Pattern pattern : silkTouchBlocks) {
                if (pattern.matcher(material).matches()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * blocksPerPayout is at least 1 after load.
     */
    public record Travel(boolean enabled, int blocksPerPayout) {}

    /**
     * Both point counts are floored at 0 at load.
     */
    public record Perks(boolean enabled, int pointsPerLevel, int pointsPerPrestige) {}

    /**
     * perWeek is floored at 0; resetDay falls back to MONDAY for an unknown day name.
     */
    public record WeeklyQuests(int perWeek, DayOfWeek resetDay) {}

    public record Titles(String prefix, String prefixNoPrestige) {}

    /**
     * Built by reward(); a missing section yields zero money and no commands.
     */
    public record Reward(double money, List<String> commands) {}

    /**
     * jobId is lower-cased, or null when the entry's job is blank; durationMinutes defaults to
     * 1440 and is at least 1.
     */
    public record ScheduledContest(String id, String jobId, CronExpression cron, long durationMinutes) {}

    /**
     * rewards maps a numeric place to its reward, kept in configuration order; non-numeric keys
     * were dropped at load.
     */
    public record Contests(ContestMetric metric, int announceIntervalMinutes,
                           Map<Integer, Reward> rewards, List<ScheduledContest> schedule) {
    }

    /**
     * jobs holds lower-cased ids, and an empty set means the event is not limited to any job.
     */
    public record BoostEvent(String id, Set<String> jobs, CronExpression cron, long durationMinutes,
                             double money, double xp, boolean announce) {

        /**
         * An empty job set applies to every job. Otherwise the lookup is case-sensitive against
         * the lower-cased set, so callers must pass a lower-case id.
         */
        public boolean appliesTo(String jobId) {
            return jobs.isEmpty() || jobs.contains(jobId);
        }
    }

    /**
     * id and jobId are lower-cased at load, with jobId null when no job is set; targets keep their
     * configured case.
     */
    public record TeamGoal(String id, String jobId, ActionType action, List<String> targets,
                           long amount, String displayName, Reward reward) {

        /**
         * The checks run cheapest first. The action type must be equal, and a null jobId accepts
         * any job.
         */
        public boolean matches(String job, ActionType type, String key) {
            if (type != action) {
                return false;
            }
            if (jobId != null && !jobId.equals(job)) {
                return false;
            }
            // No targets means every key of the matching action counts toward the goal.
            if (targets.isEmpty()) {
                return true;
            }
            for (String target : targets) {
                // Target comparison ignores case, so a target "stone" matches key "STONE".
                if (target.equalsIgnoreCase(key)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * weekly is false only when team-goals.period is "daily" in any case; any other value,
     * "monthly" for example, counts as weekly.
     */
    public record TeamGoals(boolean enabled, String provider, boolean weekly, List<TeamGoal> goals) {}

    /**
     * milestoneLevels is a set, so duplicate levels in the configured list collapse to one.
     */
    public record Discord(boolean enabled, String webhookUrl, String username,
                          Set<Integer> milestoneLevels, boolean onPrestige, boolean onContest,
                          String levelMessage, String prestigeMessage, String contestMessage) {
    }

    /**
     * These fields are assigned only inside load. The getters hand out the same record, list and
     * map instances that load built.
     */
    private Economy economy;
    private Tax tax;
    private DailyLimit dailyLimit;
    private Diminishing diminishing;
    private DynamicPrices dynamicPrices;
    private Notifications notifications;
    private Afk afk;
    private AntiExploit antiExploit;
    private Travel travel;
    private Perks perks;
    private WeeklyQuests weeklyQuests;
    private Titles titles;
    private Contests contests;
    private List<BoostEvent> boostEvents;
    private TeamGoals teamGoals;
    private Discord discord;
    private int leaderboardCacheSeconds;

    /**
     * Builds a new instance each call rather than mutating an existing one, so each loaded
     * instance keeps the values it was built with.
     */
    public static FeatureSettings load(FileConfiguration config, Logger logger) {
        FeatureSettings s = new FeatureSettings();

        s.economy = new Economy(
                config.getString("economy.default-backend", "vault").toLowerCase(Locale.ROOT),
                config.getString("economy.command.give", "eco give %player% %amount%"),
                config.getString("economy.command.format", "%amount%"),
                config.getString("economy.coinsengine-currency", "coins"));

        // Applies the 0..100 percent bound; the fund account string defaults to empty.
        s.tax = new Tax(
                config.getBoolean("economy.tax.enabled", false),
                clamp(config.getDouble("economy.tax.percent", 5), 0, 100),
                config.getString("economy.tax.fund-account", ""));

        // Only job cap keys go through lowerKeys; permission keys keep their case, because doubles
        // flattens them into dotted permission-like paths.
        s.dailyLimit = new DailyLimit(
                config.getBoolean("economy.daily-limit.enabled", false),
                config.getDouble("economy.daily-limit.default", 10_000),
                lowerKeys(doubles(config.getConfigurationSection("economy.daily-limit.jobs"))),
                doubles(config.getConfigurationSection("economy.daily-limit.permissions")));

        s.diminishing = new Diminishing(
                config.getBoolean("economy.diminishing-returns.enabled", true),
                Math.max(10, config.getInt("economy.diminishing-returns.window-seconds", 300)),
                Math.max(0, config.getInt("economy.diminishing-returns.free-actions", 400)),
                Math.max(1, config.getInt("economy.diminishing-returns.step", 100)),
                clamp(config.getDouble("economy.diminishing-returns.reduction-per-step", 0.10), 0, 1),
                clamp(config.getDouble("economy.diminishing-returns.minimum-factor", 0.25), 0, 1));

        s.dynamicPrices = new DynamicPrices(
                config.getBoolean("economy.dynamic-prices.enabled", false),
                Math.max(1, config.getDouble("economy.dynamic-prices.half-life-minutes", 60)),
                Math.max(1, config.getDouble("economy.dynamic-prices.expected-per-hour", 2_000)),
                Math.max(0, config.getDouble("economy.dynamic-prices.elasticity", 0.35)),
                Math.max(0, config.getDouble("economy.dynamic-prices.min-factor", 0.5)),
                Math.max(1, config.getDouble("economy.dynamic-prices.max-factor", 1.5)));

        // The default for payout-display comes from messages.actionbar-notification: true gives
        // "ACTIONBAR", false gives "NONE". That default is used only when payout-display itself is
        // absent.
        String display = config.getString("notifications.payout-display",
                config.getBoolean("messages.actionbar-notification", true) ? "ACTIONBAR" : "NONE");
        s.notifications = new Notifications(
                parseEnum(PayoutDisplay.class, display, PayoutDisplay.ACTIONBAR,
                        logger, "notifications.payout-display"),
                Math.max(1, config.getInt("notifications.aggregate-ticks", 30)),
                parseEnum(BarColor.class, config.getString("notifications.bossbar-color", "GREEN"),
                        BarColor.GREEN, logger, "notifications.bossbar-color"),
                Math.max(1, config.getInt("notifications.bossbar-seconds", 3)));

        s.afk = new Afk(
                config.getBoolean("anti-exploit.afk.enabled", true),
                Math.max(30, config.getInt("anti-exploit.afk.timeout-seconds", 300)));

        // The deny-spawner-mobs flag only picks the default multiplier (true gives 0, false gives
        // 1); an explicit spawner-mob-multiplier still overrides it.
        double spawnerDefault = config.getBoolean("anti-exploit.deny-spawner-mobs", true) ? 0 : 1;
        List<Pattern> silkPatterns = new ArrayList<>();
        // The built-in patterns are used only when the path is not a list, so a configured empty
        // list disables silk-touch protection entirely.
        List<String> silkBlocks = config.isList("anti-exploit.silk-touch.blocks")
                ? config.getStringList("anti-exploit.silk-touch.blocks")
                : List.of("*_ORE", "ANCIENT_DEBRIS");
        for (String entry : silkBlocks) {
            silkPatterns.add(wildcard(entry));
        }
        s.antiExploit = new AntiExploit(
                clamp(config.getDouble("anti-exploit.spawner-mob-multiplier", spawnerDefault), 0, 1),
                config.getBoolean("anti-exploit.persist-placed-blocks", true),
                config.getBoolean("anti-exploit.silk-touch.pays", false),
                silkPatterns,
                config.getBoolean("anti-exploit.worldguard-flag", true));

        s.travel = new Travel(
                config.getBoolean("travel.enabled", true),
                Math.max(1, config.getInt("travel.blocks-per-payout", 100)));

        s.perks = new Perks(
                config.getBoolean("perks.enabled", true),
                Math.max(0, config.getInt("perks.points-per-level", 1)),
                Math.max(0, config.getInt("perks.points-per-prestige", 5)));

        s.weeklyQuests = new WeeklyQuests(
                Math.max(0, config.getInt("quests.per-week", 2)),
                parseEnum(DayOfWeek.class, config.getString("quests.weekly-reset-day", "MONDAY"),
                        DayOfWeek.MONDAY, logger, "quests.weekly-reset-day"));

        s.titles = new Titles(
                config.getString("titles.prefix", "&8[&6%title% &e%stars%&8]"),
                config.getString("titles.prefix-no-prestige", "&8[&6%title%&8]"));

        // LinkedHashMap keeps rewards in the order their places appear in the configuration.
        Map<Integer, Reward> contestRewards = new LinkedHashMap<>();
        ConfigurationSection rewardSection = config.getConfigurationSection("contests.rewards");
        if (rewardSection != null) {
            // getKeys(false) returns only direct children, so each key is one place such as "1" or
            // "2".
            for (String key : rewardSection.getKeys(false)) {
                try {
                    contestRewards.put(Integer.parseInt(key),
                            reward(rewardSection.getConfigurationSection(key)));
                } catch (NumberFormatException e) {
                    logger.warning("Invalid place in contests.rewards: " + key);
                }
            }
        }
        List<ScheduledContest> scheduled = new ArrayList<>();
        ConfigurationSection scheduleSection = config.getConfigurationSection("contests.schedule");
        if (scheduleSection != null) {
            for (String id : scheduleSection.getKeys(false)) {
                ConfigurationSection entry = scheduleSection.getConfigurationSection(id);
                // cron returns null for a non-section entry before entry.getString below is
                // reached, which keeps that call from seeing a null entry.
                CronExpression cron = cron(entry, logger, "contests.schedule." + id);
                if (cron == null) {
                    continue;
                }
                // A blank job is stored as null rather than as an empty string.
                String job = entry.getString("job", "");
                scheduled.add(new ScheduledContest(id, job.isEmpty() ? null : job.toLowerCase(Locale.ROOT),
                        cron, Math.max(1, entry.getLong("duration-minutes", 1_440))));
            }
        }
        s.contests = new Contests(
                parseEnum(ContestMetric.class, config.getString("contests.metric", "MONEY"),
                        ContestMetric.MONEY, logger, "contests.metric"),
                Math.max(0, config.getInt("contests.announce-interval-minutes", 15)),
                contestRewards, scheduled);

        s.boostEvents = new ArrayList<>();
        ConfigurationSection boostSection = config.getConfigurationSection("boost-events");
        if (boostSection != null) {
            for (String id : boostSection.getKeys(false)) {
                ConfigurationSection entry = boostSection.getConfigurationSection(id);
                CronExpression cron = cron(entry, logger, "boost-events." + id);
                if (cron == null) {
                    continue;
                }
                // Job names are lower-cased here so that appliesTo can compare them against
                // lower-case ids.
                Set<String> jobs = new HashSet<>();
                for (String job : entry.getStringList("jobs")) {
                    jobs.add(job.toLowerCase(Locale.ROOT));
                }
                // Defaults are 60 minutes and a factor of 2 for money and for xp. Duration is at
                // least 1, and money and xp are at least 0.
                s.boostEvents.add(new BoostEvent(id, jobs, cron, Math.max(1, entry.getLong("duration-minutes", 60)),
                        Math.max(0, entry.getDouble("money", 2)), Math.max(0, entry.getDouble("xp", 2)),
                        entry.getBoolean("announce", true)));
            }
        }

        List<TeamGoal> goals = new ArrayList<>();
        ConfigurationSection goalSection = config.getConfigurationSection("team-goals.goals");
        if (goalSection != null) {
            for (String id : goalSection.getKeys(false)) {
                ConfigurationSection entry = goalSection.getConfigurationSection(id);
                // A key holding a scalar instead of a section is skipped silently.
                if (entry == null) {
                    continue;
                }
                // Passing null as the fallback makes parseEnum log "entry skipped" and return null
                // for an unknown action; the goal is then dropped.
                ActionType action = parseEnum(ActionType.class, entry.getString("action", "BREAK"), null,
                        logger, "team-goals.goals." + id + ".action");
                if (action == null) {
                    continue;
                }
                String job = entry.getString("job", "");
                // amount defaults to 10000 and is at least 1. display-name falls back to the raw,
                // un-lowered id.
                goals.add(new TeamGoal(id.toLowerCase(Locale.ROOT),
                        job.isEmpty() ? null : job.toLowerCase(Locale.ROOT),
                        action, entry.getStringList("targets"),
                        Math.max(1, entry.getLong("amount", 10_000)),
                        entry.getString("display-name", id),
                        reward(entry.getConfigurationSection("reward"))));
            }
        }
        s.teamGoals = new TeamGoals(
                config.getBoolean("team-goals.enabled", false),
                config.getString("team-goals.provider", "auto").toLowerCase(Locale.ROOT),
                !"daily".equalsIgnoreCase(config.getString("team-goals.period", "weekly")), goals);

        Set<Integer> milestones = new HashSet<>(config.getIntegerList("discord.milestone-levels"));
        s.discord = new Discord(
                config.getBoolean("discord.enabled", false),
                config.getString("discord.webhook-url", ""),
                config.getString("discord.username", "FenvaNia"),
                milestones,
                config.getBoolean("discord.on-prestige", true),
                config.getBoolean("discord.on-contest", true),
                config.getString("discord.messages.level",
                        "**%player%** reached level %level% as %job%."),
                config.getString("discord.messages.prestige",
                        "**%player%** reached prestige %prestige% as %job%."),
                config.getString("discord.messages.contest",
                        "The %job% contest is over. Winner: **%player%**"));

        // The leaderboard cache lifetime is at least 5 seconds.
        s.leaderboardCacheSeconds = Math.max(5, config.getInt("leaderboards.cache-seconds", 60));
        return s;
    }

    /**
     * A missing section, for example a goal without a reward block, gives a zero reward rather
     * than null.
     */
    private static Reward reward(ConfigurationSection section) {
        if (section == null) {
            return new Reward(0, List.of());
        }
        return new Reward(section.getDouble("money", 0), section.getStringList("commands"));
    }

    /**
     * Returns null in three cases: a missing section, with no log; a missing cron key; or a cron
     * string that CronExpression.parse rejects with IllegalArgumentException. Callers skip the
     * entry on null.
     */
    private static CronExpression cron(ConfigurationSection entry, Logger logger, String path) {
        if (entry == null) {
            return null;
        }
        String expression = entry.getString("cron");
        if (expression == null) {
            logger.warning(path + " has no cron expression and is skipped");
            return null;
        }
        try {
            return CronExpression.parse(expression);
        } catch (IllegalArgumentException e) {
            logger.warning("Invalid cron in " + path + ": " + e.getMessage());
            return null;
        }
    }

    /** Converts a glob pattern (with * wildcards) into a regex pattern. */
    static Pattern wildcard(String glob) {
        // The glob is upper-cased first, so patterns only match upper-case names. For example,
        // "*_ore" becomes ".*" followed by quoted "_", "O", "R", "E", and it matches "IRON_ORE".
        StringBuilder regex = new StringBuilder();
        for (char c : glob.toUpperCase(Locale.ROOT).toCharArray()) {
            if (c == '*') {
                regex.append(".*");
            } else {
                // Quoting each character separately keeps regex symbols such as "." or "["
                // literal; only * becomes a wildcard.
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString());
    }

    /**
     * Returns an empty, still mutable map when the section is absent, so callers never receive
     * null.
     */
    private static Map<String, Double> doubles(ConfigurationSection section) {
        Map<String, Double> result = new LinkedHashMap<>();
        if (section == null) {
            return result;
        }
        flatten(section, "", result);
        return result;
    }

    /**
     * Walks nested sections depth-first, joining keys with dots. For example, a: {b: 2} becomes
     * "a.b" mapped to 2.0. Values that are neither sections nor numbers, such as strings and
     * lists, are dropped.
     */
    private static void flatten(ConfigurationSection section, String prefix, Map<String, Double> target) {
        for (Map.Entry<String, Object> entry : section.getValues(false).entrySet()) {
            String path = prefix.isEmpty() ? entry.getKey() : prefix + "." + entry.getKey();
            if (entry.getValue() instanceof ConfigurationSection child) {
                flatten(child, path, target);
            } else if (entry.getValue() instanceof Number number) {
                target.put(path, number.doubleValue());
            }
        }
    }

    /**
     * Keys that differ only in case collapse into one; the value later in iteration order wins.
     */
    private static Map<String, Double> lowerKeys(Map<String, Double> map) {
        Map<String, Double> result = new LinkedHashMap<>();
        map.forEach((k, v) -> result.put(k.toLowerCase(Locale.ROOT), v));
        return result;
    }

    /**
     * For example, clamp(1.4, 0, 1) gives 1 and clamp(-3, 0, 100) gives 0.
     */
    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Returns fallback without logging when value is null, and logs then returns fallback for an
     * unrecognized name. A null fallback therefore tells the caller to skip the entry.
     */
    private static <E extends Enum<E>> E parseEnum(Class<E> type, String value, E fallback,
                                                   Logger logger, String path) {
        if (value == null) {
            return fallback;
        }
        try {
            // Trims and upper-cases before the lookup, so " friday " resolves to FRIDAY.
            return Enum.valueOf(type, value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            // The message names the fallback when there is one, and otherwise says the entry was
            // skipped.
            logger.warning("Unknown value '" + value + "' in " + path
                    + (fallback != null ? ", using " + fallback.name() : ", entry skipped"));
            return fallback;
        }
    }

    public Economy economy() {
        return economy;
    }

    public Tax tax() {
        return tax;
    }

    public DailyLimit dailyLimit() {
        return dailyLimit;
    }

    public Diminishing diminishing() {
        return diminishing;
    }

    public DynamicPrices dynamicPrices() {
        return dynamicPrices;
    }

    public Notifications notifications() {
        return notifications;
    }

    public Afk afk() {
        return afk;
    }

    public AntiExploit antiExploit() {
        return antiExploit;
    }

    public Travel travel() {
        return travel;
    }

    public Perks perks() {
        return perks;
    }

    public WeeklyQuests weeklyQuests() {
        return weeklyQuests;
    }

    public Titles titles() {
        return titles;
    }

    public Contests contests() {
        return contests;
    }

    public List<BoostEvent> boostEvents() {
        return boostEvents;
    }

    public TeamGoals teamGoals() {
        return teamGoals;
    }

    public Discord discord() {
        return discord;
    }

    public int leaderboardCacheSeconds() {
        return leaderboardCacheSeconds;
    }
}
