/*
 * Routes every player and admin subcommand of one chat command, and offers tab completion for it.
 * onCommand checks the base permission and sends a bare call or "gui" to the main menu. Otherwise
 * it switches on the first argument to a handler; "admin" re-checks the admin permission and
 * switches again on the second argument. Handlers check sender type, argument count, job ids and
 * numbers through shared helpers, report each problem by message key, then open a GUI, print chat
 * lines, or change player data held by the job manager or loaded from the repository. Offline
 * saves, leaderboard and sign refreshes and imports go to the plugin scheduler's async runner.
 */
package com.fenvania.command;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionReward;
import com.fenvania.api.ActionType;
import com.fenvania.api.JobTitle;
import com.fenvania.api.JoinResult;
import com.fenvania.gui.EditorGUI;
import com.fenvania.gui.JobInfoGUI;
import com.fenvania.gui.JobTopGUI;
import com.fenvania.gui.PerkGUI;
import com.fenvania.gui.QuestGUI;
import com.fenvania.gui.StatsGUI;
import com.fenvania.gui.FenvaNiaGUI;
import com.fenvania.manager.ContestManager;
import com.fenvania.manager.FeatureSettings;
import com.fenvania.manager.JobManager;
import com.fenvania.model.JobDefinition;
import com.fenvania.model.JobProgress;
import com.fenvania.model.JobStats;
import com.fenvania.model.PlayerJobData;
import com.fenvania.model.Quest;
import com.fenvania.storage.JobsRebornImporter;
import com.fenvania.storage.PlayerJobRepository;
import com.fenvania.util.MessageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/** The single dispatcher for all player and admin subcommands. */
public class FenvaNiaCommand implements CommandExecutor, TabCompleter {

    /**
     * First-argument completions. onTabComplete drops "admin" for senders without jobs.admin. The
     * aliases onCommand also accepts ("price", "perk", "quest", "locale") are not listed, so they
     * are never suggested.
     */
    private static final List<String> SUBCOMMANDS = List.of(
            "gui", "join", "leave", "info", "prices", "top", "prestige", "perks",
            "ping", "quests", "stats", "contest", "lang", "togglenotify", "help", "admin");
    /**
     * Second-argument completions after "admin", shown only to jobs.admin holders; each entry has
     * a case in handleAdmin's switch.
     */
    private static final List<String> ADMIN_SUBCOMMANDS = List.of(
            "reload", "set", "setxp", "setprestige", "boost", "resetquests", "resetperks",
            "editor", "signs", "contest", "fund", "import");

    /**
     * The only route this class has to managers, config, repository, scheduler and server.
     */
    private final FenvaNiaPlugin plugin;

    public FenvaNiaCommand(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every subcommand, help included, needs jobs.use; without it the sender gets only the
        // no-permission message.
        if (!sender.hasPermission("jobs.use")) {
            plugin.getMessageManager().send(sender, "general.no-permission");
            return true;
        }
        // A bare command and "gui" both open the main menu.
        if (args.length == 0 || args[0].equalsIgnoreCase("gui")) {
            return openGui(sender);
        }
        // Locale.ROOT keeps case-insensitive matching independent of the server's default locale.
        // Any subcommand without a case falls through to help rather than an error. Every branch
        // returns true, so Bukkit never adds its own usage line.
        return switch (args[0].toLowerCase(Locale.ROOT)) {
            case "join" -> handleJoin(sender, args);
            case "leave" -> handleLeave(sender, args);
            case "info" -> handleInfo(sender, args);
            case "prices", "price" -> handlePrices(sender, args);
            case "top" -> handleTop(sender, args);
            case "prestige" -> handlePrestige(sender, args);
            case "perks", "perk" -> handlePerks(sender, args);
            case "ping" -> handlePing(sender, args);
            case "quests", "quest" -> handleQuests(sender);
            case "stats" -> handleStats(sender, args);
            // Read-only standings view; starting and stopping a contest live under the admin
            // branch.
            case "contest" -> handleContest(sender);
            case "lang", "locale" -> handleLocale(sender, args);
            case "togglenotify" -> handleToggleNotify(sender);
            case "help" -> handleHelp(sender);
            case "admin" -> handleAdmin(sender, args);
            default -> handleHelp(sender);
        };
    }

    // ---- helpers --------------------------------------------------------------------------

    private boolean requirePlayer(CommandSender sender) {
        // On false the player-only message has already been sent, so callers just return true
        // without sending anything more.
        if (sender instanceof Player) return true;
        plugin.getMessageManager().send(sender, "general.player-only");
        return false;
    }

    /**
     * Two failure modes, both returning null after one message: a missing argument sends
     * command.usage (e.g. "/jobs join" has length 1, not above index 1), and an unknown id sends
     * general.unknown-job with the raw text. Callers only need a null check.
     */
    private JobDefinition requireJob(CommandSender sender, String[] args, int index) {
        if (args.length <= index) {
            plugin.getMessageManager().send(sender, "command.usage");
            return null;
        }
        JobDefinition job = plugin.getConfigManager().getJob(args[index]);
        if (job == null) {
            plugin.getMessageManager().send(sender, "general.unknown-job", "job", args[index]);
        }
        return job;
    }

    /** A loose single-line message templated from the messages file, used for help/command output. */
    private String fragment(CommandSender sender, String path, String... placeholders) {
        // Returns the colored line instead of sending it, for output built and sent with
        // sendMessage; callers pass placeholders as name/value pairs such as "job", name.
        return MessageManager.colorize(plugin.getMessageManager()
                .getFragment(sender, path, placeholders));
    }

    // ---- subcommands ----------------------------------------------------------------------

    private boolean openGui(CommandSender sender) {
        // A console sender gets the player-only message and no menu.
        if (!requirePlayer(sender)) return true;
        FenvaNiaGUI.open(plugin, (Player) sender);
        return true;
    }

    private boolean handleJoin(CommandSender sender, String[] args) {
        if (!requirePlayer(sender)) return true;
        JobDefinition job = requireJob(sender, args, 1);
        if (job == null) return true;
        Player player = (Player) sender;
        // The join outcome is decided by the job manager; this class only turns it into chat
        // through the shared static helper below.
        sendJoinResult(plugin, player, job, plugin.getJobManager().join(player, job.getId()));
        return true;
    }

    /** Translates a {@link JoinResult} into a chat message — shared with the GUI. */
    public static void sendJoinResult(FenvaNiaPlugin plugin, Player player, JobDefinition job, JoinResult result) {
        // One message per result. LIMIT_REACHED and COOLDOWN query the job manager again at send
        // time for the player's current cap and remaining seconds; UNKNOWN_JOB shows the raw id,
        // not the localized name.
        switch (result) {
            case SUCCESS -> plugin.getMessageManager().send(player, "job.joined",
                    "job", plugin.getMessageManager().jobName(player, job));
            case ALREADY_JOINED -> plugin.getMessageManager().send(player, "job.already-joined");
            case LIMIT_REACHED -> plugin.getMessageManager().send(player, "job.limit-reached",
                    "limit", String.valueOf(plugin.getJobManager().getMaxJobs(player)));
            case COOLDOWN -> plugin.getMessageManager().send(player, "job.cooldown",
                    "time", MessageManager.formatDuration(
                            plugin.getJobManager().getRemainingCooldownSeconds(player)));
            case UNKNOWN_JOB -> plugin.getMessageManager().send(player, "general.unknown-job",
                    "job", job.getId());
        }
    }

    private boolean handleLeave(CommandSender sender, String[] args) {
        if (!requirePlayer(sender)) return true;
        JobDefinition job = requireJob(sender, args, 1);
        if (job == null) return true;
        Player player = (Player) sender;
        // Membership is checked before calling leave so a player outside the job gets
        // job.not-joined.
        if (!plugin.getJobManager().getData(player.getUniqueId()).hasJob(job.getId())) {
            plugin.getMessageManager().send(player, "job.not-joined");
            return true;
        }
        JobManager.LeaveResult result = plugin.getJobManager().leave(player, job.getId());
        // When leave reports left() false nothing is sent from here. On success the message shows
        // the job level before and after leaving, as returned by leave.
        if (result.left()) {
            plugin.getMessageManager().send(player, "job.left",
                    "job", plugin.getMessageManager().jobName(sender, job),
                    "old", String.valueOf(result.oldLevel()),
                    "new", String.valueOf(result.newLevel()));
        }
        return true;
    }

    private boolean handleInfo(CommandSender sender, String[] args) {
        JobDefinition job = requireJob(sender, args, 1);
        if (job == null) return true;
        // Players get the info GUI; console senders fall through to the chat price list, which
        // resolves the same job argument again.
        if (sender instanceof Player player) {
            JobInfoGUI.open(plugin, player, job);
            return true;
        }
        return handlePrices(sender, args); // console fallback: chat output
    }

    private boolean handlePrices(CommandSender sender, String[] args) {
        JobDefinition job = requireJob(sender, args, 1);
        if (job == null) return true;
        // One multiplier for display: the player's personal multiplier times the prestige bonus
        // times an active booster. The market price factor is shown per action instead.
        double personal = 1.0;
        if (sender instanceof Player player) {
            var data = plugin.getJobManager().getData(player.getUniqueId());
            JobProgress p = data.getProgress(job.getId());
            // Prestige adds a percentage per prestige: with prestige 3 and a 5 percent bonus, 1 +
            // 3 * 5 / 100 = 1.15. No progress entry for the job means factor 1.0.
            double prestige = p == null ? 1.0 : 1.0
                    + p.getPrestige() * plugin.getConfigManager().getPrestigeBonusPercent() / 100.0;
            // Console senders keep personal at 1.0, so their header shows only the booster.
            personal = plugin.getJobManager().getMultiplier(player) * prestige;
        }
        double boost = plugin.getBoostManager().moneyMultiplier(job.getId());
        // Example header: personal 1.2 times prestige 1.15 times boost 2.0 gives 2.76, printed as
        // "2.76".
        sender.sendMessage(fragment(sender, "command.prices-header",
                "job", plugin.getMessageManager().jobName(sender, job),
                "multiplier", String.format(Locale.ROOT, "%.2f", personal * boost)));
        // Action types are walked in enum declaration order, skipping any the job does not define,
        // so each section appears only when it has entries.
        for (ActionType type : ActionType.values()) {
            if (!job.hasAction(type)) continue;
            sender.sendMessage(MessageManager.colorize("&7" + type.name() + ":"));
            // Copying into a TreeMap lists actions alphabetically by key, whatever order the job's
            // own map uses.
            Map<String, ActionReward> actions = new TreeMap<>(job.getActions(type));
            for (var entry : actions.entrySet()) {
                ActionReward reward = entry.getValue();
                // Per-action price trend: rising prices get an up arrow, falling a down arrow.
                double market = plugin.getBalanceManager().priceFactor(type, entry.getKey());
                // A one percent dead band around 1.0: factor 1.02 shows an up arrow, 0.985 a down
                // arrow, 1.005 nothing.
                String trend = market > 1.01 ? " &a▲" : market < 0.99 ? " &c▼" : "";
                // Money is scaled only by the market factor (reward 10 at factor 0.9 shows 9,
                // formatted for the job's economy backend), not by the header multiplier; XP is
                // shown unscaled through formatNumber.
                sender.sendMessage(MessageManager.colorize("  &f" + entry.getKey() + " &8- &a"
                        + plugin.getEconomyManager().format(reward.money() * market,
                                job.getEconomyBackend())
                        + " &7/ &b" + formatNumber(reward.xp()) + " XP" + trend));
            }
        }
        return true;
    }

    private boolean handleTop(CommandSender sender, String[] args) {
        // No second argument or the literal "total" selects the overall board; anything else must
        // be a job id.
        boolean total = args.length < 2 || args[1].equalsIgnoreCase("total");
        JobDefinition job = total ? null : requireJob(sender, args, 1);
        if (!total && job == null) return true;
        // Players asking for a job board get the GUI; the total board and every console request
        // are printed in chat.
        if (!total && sender instanceof Player player) {
            JobTopGUI.open(plugin, player, job);
            return true;
        }
        String name = total ? fragment(sender, "command.top-total")
                : plugin.getMessageManager().jobName(sender, job);
        sender.sendMessage(fragment(sender, "command.top-header", "job", name));
        List<PlayerJobRepository.TopEntry> entries =
                plugin.getLeaderboardCache().get(total ? null : job.getId());
        // At most ten lines, fewer if the board is shorter; positions are printed 1-based.
        for (int i = 0; i < Math.min(10, entries.size()); i++) {
            var e = entries.get(i);
            sender.sendMessage(fragment(sender, "command.top-entry",
                    "position", String.valueOf(i + 1), "player", e.name(),
                    "level", String.valueOf(e.level()), "prestige", String.valueOf(e.prestige())));
        }
        return true;
    }

    private boolean handlePrestige(CommandSender sender, String[] args) {
        if (!requirePlayer(sender)) return true;
        JobDefinition job = requireJob(sender, args, 1);
        if (job == null) return true;
        Player player = (Player) sender;
        // The job manager decides the result; each case maps to one message.
        JobManager.PrestigeResult result = plugin.getJobManager().prestige(player, job.getId());
        switch (result) {
            case SUCCESS -> {
                // Progress is read after prestige() returned, so the message shows the new
                // prestige count.
                var data = plugin.getJobManager().getData(player.getUniqueId());
                plugin.getMessageManager().send(player, "job.prestige-success",
                        "job", plugin.getMessageManager().jobName(sender, job),
                        "prestige", String.valueOf(data.getProgress(job.getId()).getPrestige()));
            }
            case MAXED -> plugin.getMessageManager().send(player, "job.prestige-maxed");
            case DISABLED -> plugin.getMessageManager().send(player, "job.prestige-disabled");
            // Reports the configured level needed to prestige, not the player's current level.
            case LEVEL_TOO_LOW -> plugin.getMessageManager().send(player, "job.prestige-not-ready",
                    "level", String.valueOf(plugin.getConfigManager().getPrestigeFromLevel()),
                    "job", plugin.getMessageManager().jobName(sender, job));
            case NOT_JOINED -> plugin.getMessageManager().send(player, "job.not-joined");
        }
        return true;
    }

    private boolean handlePerks(CommandSender sender, String[] args) {
        if (!requirePlayer(sender)) return true;
        Player player = (Player) sender;
        // The feature flag is checked before any argument, so a disabled feature never reports job
        // errors.
        if (!plugin.getConfigManager().features().perks().enabled()) {
            plugin.getMessageManager().send(player, "perk.disabled");
            return true;
        }
        // Job argument optional: the primary job by default.
        JobDefinition job;
        // With an explicit job, requireJob reports its own errors; without one, the primary job is
        // used and may be null.
        if (args.length >= 2) {
            job = requireJob(sender, args, 1);
        } else {
            job = plugin.getJobManager().getPrimaryJob(player);
        }
        if (job == null) {
            // The length guard stops a second message after requireJob already reported; only a
            // missing primary job sends job.none.
            if (args.length < 2) plugin.getMessageManager().send(player, "job.none");
            return true;
        }
        PerkGUI.open(plugin, player, job);
        return true;
    }

    /** Pings a structure, optionally chosen by id. */
    private boolean handlePing(CommandSender sender, String[] args) {
        if (!requirePlayer(sender)) return true;
        // The optional second argument is passed as the structure id, or null when absent.
        plugin.getStructurePingManager().ping((Player) sender, args.length >= 2 ? args[1] : null);
        return true;
    }

    private boolean handleQuests(CommandSender sender) {
        if (!requirePlayer(sender)) return true;
        // Quests can be turned off in config; the GUI is then never opened.
        if (!plugin.getConfigManager().isQuestsEnabled()) {
            plugin.getMessageManager().send(sender, "quest.disabled");
            return true;
        }
        QuestGUI.open(plugin, (Player) sender);
        return true;
    }

    private boolean handleStats(CommandSender sender, String[] args) {
        Player target;
        // Naming any player, even oneself, needs jobs.admin, and only online players matching the
        // exact name are found.
        if (args.length >= 2) {
            if (!sender.hasPermission("jobs.admin")) {
                plugin.getMessageManager().send(sender, "general.no-permission");
                return true;
            }
            target = Bukkit.getPlayerExact(args[1]);
            if (target == null) {
                plugin.getMessageManager().send(sender, "admin.player-not-found", "player", args[1]);
                return true;
            }
        } else {
            if (!requirePlayer(sender)) return true;
            target = (Player) sender;
        }
        // A player's own stats open the dashboard GUI; admins querying others get the chat view.
        if (sender == target) {
            StatsGUI.open(plugin, target);
            return true;
        }
        PlayerJobData data = plugin.getJobManager().getData(target.getUniqueId());
        sender.sendMessage(fragment(sender, "command.stats-header", "player", target.getName()));
        // A player with no jobs gets job.none under the header; the loop below then prints
        // nothing.
        if (data.getJobs().isEmpty()) plugin.getMessageManager().send(sender, "job.none");
        for (var entry : data.getJobs().entrySet()) {
            JobDefinition job = plugin.getConfigManager().getJob(entry.getKey());
            // Jobs stored for the player but no longer defined in config are skipped silently.
            if (job == null) continue;
            JobProgress p = entry.getValue();
            JobTitle title = job.getTitleFor(p.getLevel());
            // XP values are truncated to int. "required" is the XP for the next level: at level 4
            // it is xpForLevel(5). Without a title for the level a dash is shown.
            sender.sendMessage(fragment(sender, "command.stats-entry",
                    "job", plugin.getMessageManager().jobName(sender, job),
                    "level", String.valueOf(p.getLevel()),
                    "xp", String.valueOf((int) p.getXp()),
                    "required", String.valueOf((int) plugin.getJobManager().xpForLevel(p.getLevel() + 1)),
                    "prestige", String.valueOf(p.getPrestige()),
                    "title", title != null ? plugin.getMessageManager().titleName(sender, job, title) : "-"));
            JobStats stats = data.getStats(job.getId());
            sender.sendMessage(fragment(sender, "command.stats-lifetime",
                    "earned", plugin.getEconomyManager().format(stats.getTotalEarned(), job.getEconomyBackend()),
                    "actions", String.valueOf(stats.getActions()),
                    "time", MessageManager.formatDuration(stats.getSecondsWorked()),
                    "top", stats.topAction() != null ? stats.topAction() : "-"));
        }
        // Income lines appear only when the income limit is enabled; the remaining amount and
        // reset time come from the job manager for this player's data.
        if (plugin.getConfigManager().isIncomeLimitEnabled()) {
            sender.sendMessage(fragment(sender, "command.stats-income",
                    "remaining", plugin.getEconomyManager().format(
                            plugin.getJobManager().remainingIncome(data)),
                    "time", MessageManager.formatDuration(
                            plugin.getJobManager().getIncomeWindowResetSeconds(data))));
        }
        if (plugin.getConfigManager().isQuestsEnabled()) {
            // One line per quest the player holds; quests no longer defined in config are skipped.
            for (var entry : data.getQuests().entrySet()) {
                Quest quest = plugin.getConfigManager().getQuest(entry.getKey());
                if (quest == null) continue;
                sender.sendMessage(MessageManager.colorize("&7- &f"
                        + plugin.getQuestManager().describe(quest, entry.getValue())));
            }
        }
        return true;
    }

    private boolean handleContest(CommandSender sender) {
        // Shared by "/jobs contest" and the admin contest status branch.
        var contest = plugin.getContestManager();
        if (!contest.isRunning()) {
            plugin.getMessageManager().send(sender, "contest.none");
            return true;
        }
        // A contest over every job has a null id, and an id no longer in config resolves to null;
        // both show "*" instead of a job name.
        JobDefinition job = plugin.getConfigManager().getJob(contest.getJobId());
        sender.sendMessage(fragment(sender, "contest.standings-header",
                "job", job != null ? plugin.getMessageManager().jobName(sender, job) : "*",
                "time", MessageManager.formatDuration(contest.getRemainingSeconds())));
        List<ContestManager.Score> ranking = contest.ranking();
        for (int i = 0; i < Math.min(10, ranking.size()); i++) {
            var score = ranking.get(i);
            // The money metric is formatted as currency; every other metric as a plain number
            // through formatNumber. Only the first ten places are shown.
            String points = contest.getMetric() == FeatureSettings.ContestMetric.MONEY
                    ? plugin.getEconomyManager().format(score.points())
                    : formatNumber(score.points());
            sender.sendMessage(fragment(sender, "contest.standings-entry",
                    "place", String.valueOf(i + 1), "player", score.name(), "points", points));
        }
        return true;
    }

    private boolean handleLocale(CommandSender sender, String[] args) {
        if (!requirePlayer(sender)) return true;
        Player player = (Player) sender;
        // Without an argument the available locales are listed and nothing changes.
        if (args.length < 2) {
            plugin.getMessageManager().send(player, "command.locale-available",
                    "locales", String.join(", ", plugin.getMessageManager().getAvailableLocales()));
            return true;
        }
        // Lower-cased before both the lookup and storing, so "EN" and "en" pick the same locale.
        String locale = args[1].toLowerCase(Locale.ROOT);
        if (!plugin.getMessageManager().hasLocale(locale)) {
            plugin.getMessageManager().send(player, "command.locale-unknown", "locale", locale);
            return true;
        }
        // The choice is kept on the player's job data, not on the server.
        plugin.getJobManager().getData(player.getUniqueId()).setLocale(locale);
        plugin.getMessageManager().send(player, "command.locale-set", "locale", locale);
        return true;
    }

    private boolean handleToggleNotify(CommandSender sender) {
        if (!requirePlayer(sender)) return true;
        Player player = (Player) sender;
        PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());
        // The flag is flipped and then read back, so the message names the new state.
        data.setNotifyEnabled(!data.isNotifyEnabled());
        plugin.getMessageManager().send(player, data.isNotifyEnabled()
                ? "command.notify-on" : "command.notify-off");
        return true;
    }

    private boolean handleHelp(CommandSender sender) {
        for (String line : plugin.getMessageManager().getList(sender, "command.help")) {
            sender.sendMessage(MessageManager.colorize(line));
        }
        // The base help list is always sent; the admin list is appended only for jobs.admin
        // holders.
        if (sender.hasPermission("jobs.admin")) {
            for (String line : plugin.getMessageManager().getList(sender, "command.help-admin")) {
                sender.sendMessage(MessageManager.colorize(line));
            }
        }
        return true;
    }

    // ---- admin ----------------------------------------------------------------------------

    private boolean handleAdmin(CommandSender sender, String[] args) {
        // One permission gate for the whole admin branch; the editor adds its own stricter check.
        if (!sender.hasPermission("jobs.admin")) {
            plugin.getMessageManager().send(sender, "general.no-permission");
            return true;
        }
        if (args.length < 2) {
            plugin.getMessageManager().send(sender, "command.usage-admin");
            return true;
        }
        return switch (args[1].toLowerCase(Locale.ROOT)) {
            case "reload" -> adminReload(sender);
            case "set" -> adminSet(sender, args, "level");
            case "setxp" -> adminSet(sender, args, "xp");
            case "setprestige" -> adminSet(sender, args, "prestige");
            case "boost" -> adminBoost(sender, args);
            case "resetquests" -> adminResetQuests(sender, args);
            case "resetperks" -> adminResetPerks(sender, args);
            case "editor" -> adminEditor(sender);
            case "signs" -> adminSigns(sender);
            case "contest" -> adminContest(sender, args);
            case "fund" -> adminFund(sender, args);
            case "import" -> adminImport(sender, args);
            // An admin subcommand without a case shows the admin usage instead of falling back to
            // help.
            default -> {
                plugin.getMessageManager().send(sender, "command.usage-admin");
                yield true;
            }
        };
    }

    private boolean adminReload(CommandSender sender) {
        // Runs on the command's thread before the confirmation is sent.
        plugin.reloadEverything();
        plugin.getMessageManager().send(sender, "admin.reloaded");
        return true;
    }

    /** Finds an offline player by name – through the server cache, then the repository's name lookup. */
    @SuppressWarnings("deprecation")
    private OfflinePlayer findOffline(String name) {
        OfflinePlayer cached = Bukkit.getOfflinePlayerIfCached(name);
        if (cached != null) return cached;
        // Falls back to the plugin's stored name-to-UUID lookup on the calling thread; null when
        // neither source knows the name, which callers report as player-not-found.
        UUID uuid = plugin.getRepository().findUuid(name);
        return uuid == null ? null : Bukkit.getOfflinePlayer(uuid);
    }

    /** {@code /jobs admin set|setxp|setprestige <player> <job> <value>}, online or offline. */
    private boolean adminSet(CommandSender sender, String[] args, String field) {
        // Argument layout: [0] "admin", [1] the field keyword, [2] player, [3] job, [4] value,
        // hence at least five.
        if (args.length < 5) {
            plugin.getMessageManager().send(sender, "command.usage-admin");
            return true;
        }
        // An exact online name match wins; only then is the offline lookup tried.
        OfflinePlayer target = Bukkit.getPlayerExact(args[2]);
        if (target == null) target = findOffline(args[2]);
        if (target == null) {
            plugin.getMessageManager().send(sender, "admin.player-not-found", "player", args[2]);
            return true;
        }
        JobDefinition job = plugin.getConfigManager().getJob(args[3]);
        if (job == null) {
            plugin.getMessageManager().send(sender, "general.unknown-job", "job", args[3]);
            return true;
        }
        double value;
        try {
            // All three fields parse as double; level and prestige are truncated later, so "7.9"
            // sets level 7.
            value = Double.parseDouble(args[4]);
        } catch (NumberFormatException e) {
            plugin.getMessageManager().send(sender, "admin.invalid-number", "value", args[4]);
            return true;
        }
        // Online players are edited live in the cache, offline ones on the loaded copy.
        boolean online = plugin.getJobManager().isCached(target.getUniqueId());
        PlayerJobData data = online
                ? plugin.getJobManager().getData(target.getUniqueId())
                : plugin.getRepository().load(target.getUniqueId());
        JobProgress progress = data.getProgress(job.getId());
        // A player without this job gets a fresh JobProgress(1, 0, 0) stored first, so the edit
        // always has an entry to change.
        if (progress == null) {
            progress = new JobProgress(1, 0, 0);
            data.putProgress(job.getId(), progress);
        }
        switch (field) {
            // Clamps: level at least 1, XP and prestige at least 0, so a level of "-3" stores 1.
            // The default case is unreachable, because handleAdmin only passes these three field
            // names.
            case "level" -> progress.setLevel(Math.max(1, (int) value));
            case "xp" -> progress.setXp(Math.max(0, value));
            case "prestige" -> progress.setPrestige(Math.max(0, (int) value));
            default -> {
            }
        }
        if (!online) {
            // Offline players are written back directly, asynchronously.
            String name = target.getName() != null ? target.getName() : args[2];
            plugin.getScheduler().runAsync(() -> plugin.getRepository().save(data, name));
        }
        plugin.getMessageManager().send(sender, "admin.set-success",
                "job", plugin.getMessageManager().jobName(sender, job),
                "player", args[2], "field", field,
                "value", field.equals("xp") ? formatNumber(progress.getXp()) : String.valueOf((int) value));
        return true;
    }

    /**
     * {@code /jobs admin boost <multiplier> <minutes> [job...]} – persists the booster in the
     * plugin config and reloads it.
     */
    private boolean adminBoost(CommandSender sender, String[] args) {
        // Argument layout: [2] multiplier, [3] minutes, then any number of job ids; no ids leaves
        // the list empty.
        if (args.length < 4) {
            plugin.getMessageManager().send(sender, "command.usage-admin");
            return true;
        }
        double multiplier;
        long minutes;
        try {
            multiplier = Double.parseDouble(args[2]);
            minutes = Long.parseLong(args[3]);
        } catch (NumberFormatException e) {
            plugin.getMessageManager().send(sender, "admin.invalid-number", "value", args[2] + "/" + args[3]);
            return true;
        }
        List<String> jobs = new ArrayList<>();
        // One unknown job aborts the whole command before the config is touched; known ids are
        // stored in their canonical getId() form.
        for (int i = 4; i < args.length; i++) {
            JobDefinition job = plugin.getConfigManager().getJob(args[i]);
            if (job == null) {
                plugin.getMessageManager().send(sender, "general.unknown-job", "job", args[i]);
                return true;
            }
            jobs.add(job.getId());
        }
        // A boost is active only above 1.0 and for a positive duration, so "boost 1 30" or "boost
        // 2 0" turns it off.
        boolean enable = multiplier > 1.0 && minutes > 0;
        plugin.getConfig().set("multipliers.boost.active", enable);
        plugin.getConfig().set("multipliers.boost.multiplier", multiplier);
        plugin.getConfig().set("multipliers.boost.jobs", jobs);
        // The end time is absolute: 30 minutes adds 30 * 60000 = 1,800,000 ms to now. Disabling
        // stores 0, and all four keys are written either way.
        plugin.getConfig().set("multipliers.boost.until-unix-millis",
                enable ? System.currentTimeMillis() + minutes * 60000L : 0L);
        // Saved to disk first, then re-read by the config manager, so the stored settings and the
        // loaded ones agree without a full reload.
        plugin.saveConfig();
        plugin.getConfigManager().load();
        if (enable) {
            // An empty job list is shown as "*" in the announcement.
            String jobNames = jobs.isEmpty() ? "*" : String.join(", ", jobs);
            for (Player online : plugin.getServer().getOnlinePlayers()) {
                // The player list is read now, but each announcement is queued through the
                // scheduler's per-entity runner for that player instead of being sent directly.
                plugin.getScheduler().runEntity(online, () -> plugin.getMessageManager()
                        .send(online, "admin.boost-started", "multiplier", String.valueOf(multiplier),
                                "minutes", String.valueOf(minutes), "jobs", jobNames));
            }
            // A player issuer is already among the online players above; only a non-player issuer
            // needs its own copy.
            if (!(sender instanceof Player)) {
                plugin.getMessageManager().send(sender, "admin.boost-started",
                        "multiplier", String.valueOf(multiplier), "minutes", String.valueOf(minutes),
                        "jobs", jobNames);
            }
        } else {
            plugin.getMessageManager().send(sender, "admin.boost-stopped");
        }
        return true;
    }

    /** {@code /jobs admin resetquests <player>} – clears quest progress and refreshes assignments. */
    private boolean adminResetQuests(CommandSender sender, String[] args) {
        // Only online players are accepted here, unlike the set commands.
        if (args.length < 3) {
            plugin.getMessageManager().send(sender, "command.usage-admin");
            return true;
        }
        Player target = Bukkit.getPlayerExact(args[2]);
        if (target == null) {
            plugin.getMessageManager().send(sender, "admin.player-not-found", "player", args[2]);
            return true;
        }
        PlayerJobData data = plugin.getJobManager().getData(target.getUniqueId());
        data.getQuests().clear();
        data.setQuestDay(0);
        data.setQuestWeek(0);
        // The quest map, day and week are all cleared before this call, because the refresh is
        // what hands out new quests and must see the cleared state.
        plugin.getQuestManager().refreshIfNeeded(target);
        plugin.getMessageManager().send(sender, "admin.quests-reset", "player", target.getName());
        return true;
    }

    /** {@code /jobs admin resetperks <player> <job>} – clears all perks of one job. */
    private boolean adminResetPerks(CommandSender sender, String[] args) {
        if (args.length < 4) {
            plugin.getMessageManager().send(sender, "command.usage-admin");
            return true;
        }
        Player target = Bukkit.getPlayerExact(args[2]);
        if (target == null) {
            plugin.getMessageManager().send(sender, "admin.player-not-found", "player", args[2]);
            return true;
        }
        JobDefinition job = plugin.getConfigManager().getJob(args[3]);
        if (job == null) {
            plugin.getMessageManager().send(sender, "general.unknown-job", "job", args[3]);
            return true;
        }
        // Removes every perk entry of this one job; perks of other jobs stay.
        plugin.getJobManager().getData(target.getUniqueId()).getPerks().remove(job.getId());
        // Called after the removal so the online player's permissions are recalculated from the
        // reduced perk data.
        plugin.getPerkManager().refreshPermissions(target);
        plugin.getMessageManager().send(sender, "admin.perks-reset", "player", target.getName(),
                "job", plugin.getMessageManager().jobName(sender, job));
        return true;
    }

    private boolean adminEditor(CommandSender sender) {
        if (!requirePlayer(sender)) return true;
        // The editor needs jobs.admin.editor on top of the jobs.admin already checked, and a
        // player sender.
        if (!sender.hasPermission("jobs.admin.editor")) {
            plugin.getMessageManager().send(sender, "general.no-permission");
            return true;
        }
        EditorGUI.open(plugin, (Player) sender);
        return true;
    }

    /** {@code /jobs admin signs} – reloads the signs and refreshes all top-list signs. */
    private boolean adminSigns(CommandSender sender) {
        // Sign data is reloaded on the command thread; the cache refresh and the toplist redraw
        // share one async task so they always run in that order.
        plugin.getSignManager().load();
        plugin.getScheduler().runAsync(() -> {
            plugin.getLeaderboardCache().refresh();
            plugin.getSignManager().refreshToplists();
        });
        plugin.getMessageManager().send(sender, "admin.signs-reloaded");
        return true;
    }

    private boolean adminContest(CommandSender sender, String[] args) {
        ContestManager contest = plugin.getContestManager();
        // Argument layout: [2] action (status if absent), [3] job id or "all", [4] minutes.
        String action = args.length >= 3 ? args[2].toLowerCase(Locale.ROOT) : "status";
        switch (action) {
            case "start" -> {
                if (args.length < 5) {
                    plugin.getMessageManager().send(sender, "command.usage-admin");
                    return true;
                }
                String jobId = null;
                // "all" leaves jobId null, which starts a contest over every job.
                if (!args[3].equalsIgnoreCase("all")) {
                    JobDefinition job = plugin.getConfigManager().getJob(args[3]);
                    if (job == null) {
                        plugin.getMessageManager().send(sender, "general.unknown-job", "job", args[3]);
                        return true;
                    }
                    jobId = job.getId();
                }
                long minutes;
                try {
                    minutes = Long.parseLong(args[4]);
                } catch (NumberFormatException e) {
                    plugin.getMessageManager().send(sender, "admin.invalid-number", "value", args[4]);
                    return true;
                }
                // Durations are clamped to at least one minute, so "0" or "-5" becomes 1. start
                // returns false while a contest runs; a successful start sends nothing from here.
                if (!contest.start(jobId, Math.max(1, minutes))) {
                    plugin.getMessageManager().send(sender, "contest.already-running");
                }
            }
            case "stop" -> {
                if (!contest.isRunning()) {
                    plugin.getMessageManager().send(sender, "contest.none");
                    return true;
                }
                // Reached only while a contest is running; otherwise contest.none is sent.
                contest.end();
            }
            // Any other action, or none at all, shows the standings.
            default -> handleContest(sender); // status
        }
        return true;
    }

    /**
     * {@code /jobs admin fund} – shows the balance; {@code /jobs admin fund give <player> <amount>}
     * pays out a prize. The balance is only ever deducted while the economy deposit succeeds.
     */
    private boolean adminFund(CommandSender sender, String[] args) {
        // Only "give" with player and amount pays out; every other form, including an incomplete
        // give, shows the balance.
        if (args.length >= 5 && args[2].equalsIgnoreCase("give")) {
            OfflinePlayer target = Bukkit.getPlayerExact(args[3]);
            if (target == null) target = findOffline(args[3]);
            if (target == null) {
                plugin.getMessageManager().send(sender, "admin.player-not-found", "player", args[3]);
                return true;
            }
            double amount;
            try {
                amount = Double.parseDouble(args[4]);
            } catch (NumberFormatException e) {
                plugin.getMessageManager().send(sender, "admin.invalid-number", "value", args[4]);
                return true;
            }
            // take returns false when the fund cannot cover the amount; the sender then sees the
            // current balance and nothing changes.
            if (!plugin.getFundManager().take(amount)) {
                plugin.getMessageManager().send(sender, "admin.fund-too-low", "amount",
                        plugin.getEconomyManager().format(plugin.getFundManager().getBalance()));
                return true;
            }
            // The fund is debited before the deposit, so money never leaves the fund without being
            // taken first; a failed deposit puts the same amount back.
            if (!plugin.getEconomyManager().deposit(target, amount)) {
                plugin.getFundManager().add(amount); // payout failed – return the money to the fund
                plugin.getMessageManager().send(sender, "general.economy-missing");
                return true;
            }
            plugin.getMessageManager().send(sender, "admin.fund-paid",
                    "player", args[3], "amount", plugin.getEconomyManager().format(amount));
            return true;
        }
        plugin.getMessageManager().send(sender, "admin.fund-balance",
                "amount", plugin.getEconomyManager().format(plugin.getFundManager().getBalance()));
        return true;
    }

    /** {@code /jobs admin import jobsreborn [source] [user] [password]} – runs in the background. */
    private boolean adminImport(CommandSender sender, String[] args) {
        // Only the "jobsreborn" source keyword is accepted; anything else shows admin usage.
        if (args.length < 3 || !args[2].equalsIgnoreCase("jobsreborn")) {
            plugin.getMessageManager().send(sender, "command.usage-admin");
            return true;
        }
        // Defaults: a relative path when no source is given, a null user and an empty password.
        String source = args.length >= 4 ? args[3] : "Jobs/jobs.sqlite.db";
        String user = args.length >= 5 ? args[4] : null;
        String password = args.length >= 6 ? args[5] : "";
        // The table prefix comes from plugin config, not from the command, with "jobs_" as
        // default.
        String prefix = plugin.getConfig().getString("import.table-prefix", "jobs_");
        plugin.getMessageManager().send(sender, "admin.import-started", "source", source);
        // The start message goes out right away; results, warnings and failures are sent from the
        // async task when the import finishes.
        plugin.getScheduler().runAsync(() -> {
            try {
                var importer = new JobsRebornImporter(plugin);
                var result = importer.run(source, user, password, prefix);
                plugin.getMessageManager().send(sender, "admin.import-done",
                        "players", String.valueOf(result.players()),
                        "jobs", String.valueOf(result.jobs()),
                        "skipped", String.valueOf(result.skipped()));
                if (!result.unknownJobs().isEmpty()) {
                    plugin.getMessageManager().send(sender, "admin.import-unknown-jobs",
                            "jobs", String.join(", ", result.unknownJobs()));
                }
                // Refreshed only after a successful import, so top lists include the imported
                // players.
                plugin.getLeaderboardCache().refresh();
            } catch (Exception e) {
                plugin.getMessageManager().send(sender, "admin.import-failed",
                        "error", String.valueOf(e.getMessage()));
                plugin.getLogger().log(Level.WARNING, "Jobs Reborn import failed", e);
            }
        });
        return true;
    }

    private static String formatNumber(double value) {
        // Whole values lose their decimals, others get two: 3.0 prints "3", 2.5 prints "2.50".
        return value == Math.rint(value) ? String.valueOf((long) value)
                : String.format(Locale.ROOT, "%.2f", value);
    }

    // ---- tab completion -------------------------------------------------------------------

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Job ids are read from config on every call, so completions follow reloads.
        List<String> jobIds = new ArrayList<>(plugin.getConfigManager().getJobs().keySet());
        if (args.length == 1) {
            List<String> options = new ArrayList<>(SUBCOMMANDS);
            if (!sender.hasPermission("jobs.admin")) options.remove("admin");
            return filter(options, args[0]);
        }
        if (args.length == 2) {
            String sub = args[0].toLowerCase(Locale.ROOT);
            // These subcommands take a job id as the second argument; their aliases are not
            // matched, so they get no suggestions.
            if (List.of("join", "leave", "info", "prices", "prestige", "perks").contains(sub)) {
                return filter(jobIds, args[1]);
            }
            // Suggests only the ping ids returned for this player as unlocked.
            if (sub.equals("ping") && sender instanceof Player pingPlayer) {
                return filter(plugin.getStructurePingManager().unlockedIds(pingPlayer), args[1]);
            }
            if (sub.equals("top")) {
                List<String> boards = new ArrayList<>(jobIds);
                boards.add("total");
                return filter(boards, args[1]);
            }
            if (sub.equals("lang") || sub.equals("locale")) {
                return filter(new ArrayList<>(plugin.getMessageManager().getAvailableLocales()), args[1]);
            }
            // Name suggestions appear only for admins, matching the permission check in
            // handleStats.
            if (sub.equals("stats") && sender.hasPermission("jobs.admin")) {
                return filter(onlineNames(), args[1]);
            }
            if (sub.equals("admin") && sender.hasPermission("jobs.admin")) {
                return filter(ADMIN_SUBCOMMANDS, args[1]);
            }
            return List.of();
        }
        // From the third argument on, only the admin branch completes anything, and only for
        // jobs.admin holders.
        if (args[0].equalsIgnoreCase("admin") && sender.hasPermission("jobs.admin")) {
            String adminSub = args[1].toLowerCase(Locale.ROOT);
            if (args.length == 3) {
                return switch (adminSub) {
                    // Only online names are suggested, although the set commands also accept
                    // offline players.
                    case "set", "setxp", "setprestige", "resetquests", "resetperks" ->
                            filter(onlineNames(), args[2]);
                    // Sample multipliers only; any number is accepted.
                    case "boost" -> filter(List.of("1.5", "2.0", "3.0"), args[2]);
                    case "contest" -> filter(List.of("start", "stop", "status"), args[2]);
                    case "fund" -> filter(List.of("give"), args[2]);
                    case "import" -> filter(List.of("jobsreborn"), args[2]);
                    default -> List.of();
                };
            }
            if (args.length == 4) {
                return switch (adminSub) {
                    case "set", "setxp", "setprestige", "resetperks" -> filter(jobIds, args[3]);
                    case "boost" -> filter(List.of("15", "30", "60", "120"), args[3]);
                    // Job ids plus "all" are suggested only after "start"; stop and status take no
                    // further argument.
                    case "contest" -> {
                        List<String> options = new ArrayList<>(jobIds);
                        options.add("all");
                        yield args[2].equalsIgnoreCase("start") ? filter(options, args[3]) : List.of();
                    }
                    case "fund" -> filter(onlineNames(), args[3]);
                    default -> List.of();
                };
            }
            // From the fifth argument on, every position after a boost suggests job ids, since any
            // number of jobs may follow.
            if (adminSub.equals("boost")) return filter(jobIds, args[args.length - 1]);
            if (adminSub.equals("contest") && args.length == 5) {
                // Sample durations in minutes: 60 is one hour, 1440 one day, 10080 one week.
                return filter(List.of("60", "1440", "10080"), args[4]);
            }
        }
        return List.of();
    }

    private List<String> onlineNames() {
        // Names of players online at the time of the call.
        return plugin.getServer().getOnlinePlayers().stream().map(Player::getName).toList();
    }

    private List<String> filter(List<String> options, String prefix) {
        // Case-insensitive prefix match that keeps each option's own case and order; an empty
        // prefix returns every option, and "Jo" matches "join".
        String lower = prefix.toLowerCase(Locale.ROOT);
        return options.stream()
                .filter(o -> o.toLowerCase(Locale.ROOT).startsWith(lower))
                .toList();
    }
}
