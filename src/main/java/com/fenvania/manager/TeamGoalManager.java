package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;
import com.fenvania.api.group.GroupProvider;
import com.fenvania.integration.group.LandsGroupProvider;
import com.fenvania.integration.group.SimpleClansGroupProvider;
import com.fenvania.integration.group.TownyGroupProvider;
import com.fenvania.storage.PlayerJobRepository;

import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/** Shared server goals that a player's group contributes to. */
public class TeamGoalManager {
    private final FenvaNiaPlugin plugin;

    /** Contribution of one group to one goal in the current period. */
    public static final class Progress {
        private final String groupId;
        private final String goalId;
        private volatile long period;
        private volatile long amount;
        private volatile boolean completed;

        Progress(String groupId, String goalId, long period, long amount, boolean completed) {
            this.groupId = groupId;
            this.goalId = goalId;
            this.period = period;
            this.amount = amount;
            this.completed = completed;
        }

        public long amount() {
            return amount;
        }

        public boolean completed() {
            return completed;
        }

        PlayerJobRepository.GroupGoalRow row() {
            return new PlayerJobRepository.GroupGoalRow(groupId, goalId, period, amount, completed);
        }
    }

    private final Map<String, GroupProvider> providers = new LinkedHashMap<>();
    /** Keyed by {@code groupId|goalId}; the period belongs to each entry. */
    private final Map<String, Progress> progress = new ConcurrentHashMap<>();
    private volatile boolean dirty;
    /** Read once into a local by each caller, since a reload or registration may clear it meanwhile. */
    private volatile GroupProvider active;

    public TeamGoalManager(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Register the built-in providers. In auto mode later registrations win over earlier ones. */
    public void setup() {
        providers.putIfAbsent("towny", new TownyGroupProvider(plugin));
        providers.putIfAbsent("lands", new LandsGroupProvider(plugin));
        providers.putIfAbsent("simpleclans", new SimpleClansGroupProvider(plugin));
        selectProvider(false);
        // Select again one tick later and report the result.
        plugin.getScheduler().runGlobalLater(() -> selectProvider(true), 1L);
    }

    /** Registers an additional group provider. */
    public void register(GroupProvider provider) {
        // Ids are lowercased and an existing id is replaced. Since setup uses putIfAbsent, a
        // provider registered under a built-in id before setup is kept.
        providers.put(provider.getId().toLowerCase(), provider);
        selectProvider(false);
    }

    private void selectProvider(boolean report) {
        FeatureSettings.TeamGoals settings =
                plugin.getConfigManager().features().teamGoals();
        // Cleared first, so a disabled feature or a missing provider leaves the manager inactive.
        active = null;
        if (!settings.enabled()) {
            return;
        }
        if (settings.provider().equals("auto")) {
            // Later providers win.
            List<GroupProvider> list = new ArrayList<>(providers.values());
            // Walks the providers from last to first in insertion order. A replaced key keeps its
            // original position in that order.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).isAvailable()) {
                    active = list.get(i);
                    break;
                }
            }
        } else {
            // The configured name is looked up as is, so it must be lowercase to match a key.
            GroupProvider provider = providers.get(settings.provider());
            if (provider != null && provider.isAvailable()) {
                active = provider;
            }
        }
        if (!report) {
            return;
        }
        if (active != null) {
            plugin.getLogger().info("Team goals use groups from " + active.getId() + ".");
        } else {
            plugin.getLogger().warning("Team goals are enabled but no group plugin was found.");
        }
    }

    /** Re-detect the group plugin after the configuration changed. */
    public void reload() {
        selectProvider(true);
    }

    public void load() {
        for (PlayerJobRepository.GroupGoalRow row : plugin.getRepository().loadGroupGoals().values()) {
            progress.put(row.groupId() + "|" + row.goalId(),
                    new Progress(row.groupId(), row.goalId(),
                            row.period(), row.progress(), row.completed()));
        }
    }

    public void save() {
        if (!dirty) {
            return;
        }
        // The flag is cleared before the rows are copied. A record made during the save sets it
        // again and is written on the next save.
        dirty = false;
        List<PlayerJobRepository.GroupGoalRow> rows = new ArrayList<>();
        for (Progress entry : progress.values()) {
            rows.add(entry.row());
        }
        plugin.getRepository().saveGroupGoals(rows);
    }

    /** The period that is current right now, as to whether the goals reset weekly or daily. */
    public long currentPeriod() {
        LocalDate today = LocalDate.now();
        if (!plugin.getConfigManager().features().teamGoals().weekly()) {
            return today.toEpochDay();
        }
        // The week is encoded as week-based year * 100 + week. For example, ISO week 3 of 2025
        // gives 202503. Daily periods use epoch days, so switching between daily and weekly mode
        // changes every period and resets progress.
        return today.get(IsoFields.WEEK_BASED_YEAR) * 100L + today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
    }

    /** The group of a player, asked from the active provider each time. */
    public Optional<String> groupOf(Player player) {
        GroupProvider provider = active;
        return provider == null ? Optional.empty() : provider.getGroupId(player);
    }

    public String groupName(String groupId) {
        GroupProvider provider = active;
        return provider != null ? provider.getGroupName(groupId) : groupId;
    }

    /**
     * A player completed something. Fill up every goal of their group that matches.
     *
     * <p>The group is looked up again on every call instead of being cached.
     */
    public void record(Player player, String jobId, ActionType type, String key, int amount) {
        FeatureSettings.TeamGoals settings =
                plugin.getConfigManager().features().teamGoals();
        if (!settings.enabled() || settings.goals().isEmpty()) {
            return;
        }
        // Empty without an active provider.
        Optional<String> group = groupOf(player);
        if (group.isEmpty()) {
            return;
        }
        long period = currentPeriod();
        for (FeatureSettings.TeamGoal goal : settings.goals()) {
            if (!goal.matches(jobId, type, key)) {
                continue;
            }
            // One entry per group and goal. The period passed here is only used when the entry is
            // first created.
            Progress entry = progress.computeIfAbsent(group.get() + "|" + goal.id(),
                    k -> new Progress(group.get(), goal.id(), period, 0, false));
            boolean completedNow;
            // The lock makes the reset, the add and the completion check atomic. Because of it,
            // only one call can see completedNow and hand out the reward.
            synchronized (entry) {
                if (entry.period != period) {
                    // A new period starts everything over.
                    entry.period = period;
                    entry.amount = 0;
                    entry.completed = false;
                }
                if (entry.completed) {
                    continue;
                }
                // Progress is capped at the goal amount. Further actions after completion are
                // ignored until the period changes.
                entry.amount = Math.min(goal.amount(), entry.amount + amount);
                completedNow = entry.amount >= goal.amount();
                if (completedNow) {
                    entry.completed = true;
                }
            }
            dirty = true;
            if (completedNow) {
                complete(group.get(), goal);
            }
        }
    }

    /** Hand the reward to every online member of the group and tell them. */
    private void complete(String groupId, FeatureSettings.TeamGoal goal) {
        String groupName = groupName(groupId);
        for (Player member : plugin.getServer().getOnlinePlayers()) {
            plugin.getScheduler().runEntity(member, () -> {
                // Group membership is checked on each member's own thread, when the task runs. A
                // member who leaves the group before then gets nothing.
                Optional<String> memberGroup = groupOf(member);
                if (memberGroup.isEmpty() || !memberGroup.get().equals(groupId)) {
                    return;
                }
                if (goal.reward().money() > 0) {
                    plugin.getEconomyManager().deposit(member, goal.reward().money());
                }
                for (String command : goal.reward().commands()) {
                    String line = command
                            .replace("%player%", member.getName())
                            .replace("%group%", groupName);
                    // Console commands are dispatched on the global thread, not on the member's
                    // entity thread.
                    plugin.getScheduler().runGlobal(() ->
                            plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), line));
                }
                plugin.getMessageManager().send(member, "team.goal-completed",
                        "goal", goal.displayName(),
                        "group", groupName,
                        "money", plugin.getEconomyManager().format(goal.reward().money()));
            });
        }
    }

    /** Progress of a group on a goal in the current period, or {@code null} when nothing happened. */
    public Progress getProgress(String groupId, String goalId) {
        Progress entry = progress.get(groupId + "|" + goalId);
        // An entry from an earlier period reads as no progress, even though it is only reset on
        // the next record call.
        if (entry == null || entry.period != currentPeriod()) {
            return null;
        }
        return entry;
    }

    /** Whether any group plugin was detected and goals are actually being counted. */
    public boolean isActive() {
        return active != null;
    }
}
