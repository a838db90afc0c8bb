/*
 * Answers PlaceholderAPI requests under the identifier "jobs" for a player, reading job, quest,
 * contest, leaderboard, fund and economy state through the plugin's managers. onPlaceholderRequest
 * lowercases the key and tries four stages in order: fixed keys in the switch, "top_" keys handed
 * to top(), job-combined prefixes handed to special(), and finally the generic <mode>_<job> form.
 * The order matters because later stages parse keys loosely; "xp_needed_miner" would otherwise
 * split into mode "xp" and job "needed_miner".
 */
package com.fenvania.placeholder;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.manager.LeaderboardCache;
import com.fenvania.model.JobDefinition;
import com.fenvania.model.JobProgress;
import com.fenvania.model.PlayerJobData;
import com.fenvania.model.QuestProgress;
import com.fenvania.util.MessageManager;
import com.fenvania.util.Prefixes;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Expansión de PlaceholderAPI ({@code %jobs_...%}).
 */
public class FenvaNiaPlaceholders extends PlaceholderExpansion {

    private final FenvaNiaPlugin plugin;

    public FenvaNiaPlaceholders(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "jobs";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    /**
     * Returning true keeps the expansion registered when PlaceholderAPI reloads its expansions, so
     * the plugin does not need to register it again.
     */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onPlaceholderRequest(Player player, @NotNull String params) {
        if (player == null) return "";
        // Fetched once up front because most branches below, including special() and the generic
        // form, read from the same data.
        PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());
        String key = params.toLowerCase(Locale.ROOT);

        switch (key) {
            case "job" -> {
                JobDefinition job = plugin.getJobManager().getPrimaryJob(player);
                return job != null ? plugin.getMessageManager().jobName(player, job) : "";
            }
            case "title" -> {
                JobDefinition job = plugin.getJobManager().getPrimaryJob(player);
                var title = plugin.getJobManager().getPrimaryTitle(player);
                return title != null && job != null ? plugin.getMessageManager().titleShort(player, job, title) : "";
            }
            // Listed as a fixed key so that "title_full" is not read by the generic stage as the
            // title of a job named "full".
            case "title_full" -> {
                JobDefinition job = plugin.getJobManager().getPrimaryJob(player);
                var title = plugin.getJobManager().getPrimaryTitle(player);
                return title != null && job != null ? plugin.getMessageManager().titleName(player, job, title) : "";
            }
            case "jobs_count" -> {
                return String.valueOf(data.getJobs().size());
            }
            case "jobs_max" -> {
                return String.valueOf(plugin.getJobManager().getMaxJobs(player));
            }
            case "quests_done" -> {
                long done = data.getQuests().values().stream()
                        .filter(QuestProgress::isClaimed).count();
                return String.valueOf(done);
            }
            case "quests_total" -> {
                return String.valueOf(data.getQuests().size());
            }
            case "income_left" -> {
                return plugin.getEconomyManager().format(plugin.getJobManager().remainingIncome(data));
            }
            case "prefix" -> {
                JobDefinition job = plugin.getJobManager().getPrimaryJob(player);
                return job != null ? Prefixes.of(plugin, player, job, data.getProgress(job.getId())) : "";
            }
            case "total_level" -> {
                int total = data.getJobs().values().stream().mapToInt(p -> p.getLevel()).sum();
                return String.valueOf(total);
            }
            case "total_earned" -> {
                double total = data.getStats().values().stream().mapToDouble(s -> s.getTotalEarned()).sum();
                return plugin.getEconomyManager().format(total);
            }
            case "contest_job" -> {
                if (!plugin.getContestManager().isRunning()) return "";
                var job = plugin.getConfigManager().getJob(plugin.getContestManager().getJobId());
                return job != null ? plugin.getMessageManager().jobName(player, job) : "*";
            }
            case "contest_time" -> {
                return plugin.getContestManager().isRunning()
                        ? MessageManager.formatDuration(plugin.getContestManager().getRemainingSeconds()) : "";
            }
            // Rank is the player's zero-based index in the contest ranking plus one, so the third
            // entry yields "3"; points are rounded to the nearest whole number. A player absent
            // from the ranking gets "-" as rank and "0" as points.
            case "contest_rank", "contest_points" -> {
                var ranking = plugin.getContestManager().ranking();
                for (int i = 0; i < ranking.size(); i++) {
                    if (ranking.get(i).uuid().equals(player.getUniqueId())) {
                        return key.equals("contest_rank")
                                ? String.valueOf(i + 1)
                                : String.valueOf(Math.round(ranking.get(i).points()));
                    }
                }
                return key.equals("contest_rank") ? "-" : "0";
            }
            case "fund" -> {
                return plugin.getEconomyManager().format(plugin.getFundManager().getBalance());
            }
            default -> { }
        }

        if (key.startsWith("top_")) {
            return top(key.substring(4));
        }

        // A null result means no job-combined prefix resolved the key, so it falls through to the
        // generic form.
        String result = special(player, data, key);
        if (result != null) return result;

        // Formato: <dato>_<trabajo>
        int sep = key.indexOf('_');
        if (sep < 0) return "";
        // Splitting at the first underscore lets job ids contain underscores: "level_wood_cutter"
        // gives mode "level" and job "wood_cutter".
        String mode = key.substring(0, sep);
        String jobKey = key.substring(sep + 1);
        JobDefinition job = plugin.getConfigManager().getJob(jobKey);
        JobProgress progress = data.getProgress(jobKey);

        // A missing progress entry covers both jobs the player has not joined and keys that match
        // no job at all, since the job lookup is not checked here.
        if (progress == null) {
            // Placeholders de un trabajo que aún no ha unido
            return switch (mode) {
                case "level", "xp", "prestige", "needed" -> "0";
                case "joined" -> "false";
                default -> "";
            };
        }

        return switch (mode) {
            case "level" -> String.valueOf(progress.getLevel());
            case "xp" -> String.valueOf((int) progress.getXp());
            case "prestige" -> String.valueOf(progress.getPrestige());
            // Shows the total experience required for the next level as returned by xpForLevel,
            // not the amount still missing; xp_needed_<job> gives that.
            case "needed" -> String.valueOf((int) plugin.getJobManager().xpForLevel(progress.getLevel() + 1));
            case "joined" -> "true";
            case "title" -> {
                if (job == null) yield "";
                var t = job.getTitleFor(progress.getLevel());
                yield t != null ? plugin.getMessageManager().titleName(player, job, t) : "";
            }
            case "name" -> job != null ? plugin.getMessageManager().jobName(player, job) : "";
            default -> "";
        };
    }

    /**
     * Tops configurables: {@code top_<trabajo|total>_<pos>_<name|level|prestige>}.
     */
    private String top(String rest) {
        // Parses from the right so the job key may itself contain underscores:
        // "wood_cutter_3_level" yields field "level", head "wood_cutter_3", job "wood_cutter" and
        // position 3.
        int lastUnderscore = rest.lastIndexOf('_');
        if (lastUnderscore < 0) return "";
        String field = rest.substring(lastUnderscore + 1);
        String head = rest.substring(0, lastUnderscore);
        int posUnderscore = head.lastIndexOf('_');
        if (posUnderscore < 0) return "";
        String jobKey = head.substring(0, posUnderscore);
        int pos;
        try {
            // A non-numeric position makes the whole placeholder empty.
            pos = Integer.parseInt(head.substring(posUnderscore + 1));
        } catch (NumberFormatException e) {
            return "";
        }
        // Only the leaderboard's TOTAL key or a configured job id is accepted, so unknown job keys
        // never reach the cache lookup.
        if (!jobKey.equals(LeaderboardCache.TOTAL) && plugin.getConfigManager().getJob(jobKey) == null) {
            return "";
        }
        var entry = plugin.getLeaderboardCache().get(jobKey, pos);
        return switch (field) {
            // When the cache has no entry at that position, names fall back to "-" and numbers to
            // "0".
            case "name" -> entry != null ? entry.name() : "-";
            case "level" -> entry != null ? String.valueOf(entry.level()) : "0";
            case "prestige" -> entry != null ? String.valueOf(entry.prestige()) : "0";
            default -> "";
        };
    }

    /** Placeholders que combinan un dato con el trabajo ({@code prefix_builder}). */
    private String special(Player player, PlayerJobData data, String key) {
        // Prefix order matters because the loop takes the first match: "progress_bar_" must be
        // tested before "progress_", or "progress_bar_miner" would be read as progress of a job
        // named "bar_miner".
        String[][] prefixes = {
                {"xp_needed_", "xp_needed"}, {"progress_bar_", "progress_bar"},
                {"perk_points_", "perk_points"}, {"earned_", "earned"},
                {"prefix_", "prefix"}, {"boost_", "boost"}, {"progress_", "progress"}
        };
        for (String[] p : prefixes) {
            if (!key.startsWith(p[0])) continue;
            String jobKey = key.substring(p[0].length());
            JobDefinition job = plugin.getConfigManager().getJob(jobKey);
            // Returning null for an unknown job skips the remaining prefixes and hands the key to
            // the generic stage in onPlaceholderRequest.
            if (job == null) return null;
            JobProgress progress = data.getProgress(jobKey);
            double needed = progress != null ? plugin.getJobManager().xpForLevel(progress.getLevel() + 1) : 0;

            return switch (p[1]) {
                // Remaining experience is clamped at zero: with 200 needed and 150 held it shows
                // "50".
                case "xp_needed" -> progress == null ? "0" : String.valueOf((int) Math.max(0, needed - progress.getXp()));
                // The percentage is truncated and capped at 100, and a zero requirement reports 0
                // to avoid dividing by it; 150 of 200 gives "75".
                case "progress" -> progress == null || needed <= 0 ? "0" : String.valueOf((int) Math.min(100, progress.getXp() * 100D / needed));
                case "progress_bar" -> progress == null ? "" : MessageManager.colorize(bar(progress.getXp(), needed));
                case "perk_points" -> String.valueOf(plugin.getPerkManager().availablePoints(data, jobKey));
                case "earned" -> plugin.getEconomyManager().format(data.getStats(jobKey).getTotalEarned(), job.getEconomyBackend());
                case "prefix" -> Prefixes.of(plugin, player, job, progress);
                case "boost" -> String.valueOf(plugin.getBoostManager().moneyMultiplier(jobKey));
                default -> "";
            };
        }
        return null;
    }

    private String bar(double xp, double needed) {
        int length = plugin.getConfig().getInt("placeholders.progress-bar-length", 10);
        String full = plugin.getConfig().getString("placeholders.progress-bar-full", "&a|");
        String empty = plugin.getConfig().getString("placeholders.progress-bar-empty", "&7|");
        // Filled segments are the capped progress ratio times the bar length, rounded: 150 of 200
        // with length 10 gives 7.5, rounded to 8 full and 2 empty. A non-positive requirement
        // draws a full bar.
        int fill = needed <= 0 ? length : (int) Math.round(Math.min(1, xp / needed) * length);
        return full.repeat(fill) + empty.repeat(Math.max(0, length - fill));
    }
}
