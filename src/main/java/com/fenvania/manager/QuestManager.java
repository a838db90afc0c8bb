package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;
import com.fenvania.api.event.QuestCompleteEvent;
import com.fenvania.model.JobDefinition;
import com.fenvania.model.JobProgress;
import com.fenvania.model.PlayerJobData;
import com.fenvania.model.Quest;
import com.fenvania.model.QuestProgress;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.entity.Player;

/**
 * Daily and weekly quests: assigns random quests from {@code quests.pool} at each reset, counts the
 * player's actions towards them and pays the reward when one is completed.
 *
 * <p>A period is identified by the epoch day of its start (local time, shifted by
 * {@code quests.reset-hour}); a player whose stored marker differs, including the 0 of "never
 * assigned", is due for new quests.
 */
public class QuestManager {

    private final FenvaNiaPlugin plugin;
    private final ConfigManager configManager;

    public QuestManager(FenvaNiaPlugin plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    private int resetHour() {
        // The hour is clamped to 0..23 because LocalDate.atTime throws for an hour outside that
        // range.
        return Math.max(0, Math.min(23, configManager.getQuestResetHour()));
    }

    private DayOfWeek resetDay() {
        return configManager.features().weeklyQuests().resetDay();
    }

    /** Epoch day of the current daily period's start. */
    private long currentDay() {
        // Shifting back by the reset hour makes times before the reset belong to the previous day.
        // With hour 4, 03:00 on the 10th counts as the 9th.
        return LocalDateTime.now().minusHours(resetHour()).toLocalDate().toEpochDay();
    }

    /** Epoch day of the current weekly period's start (the last reset day at the reset hour). */
    private long currentWeek() {
        // With reset day MONDAY and hour 4, Monday 03:00 shifts to Sunday, so the period still
        // started on the previous Monday.
        return LocalDateTime.now().minusHours(resetHour()).toLocalDate()
                .with(TemporalAdjusters.previousOrSame(resetDay())).toEpochDay();
    }

    /** Assigns new daily and weekly quests when a reset has passed since the last assignment. */
    public void refreshIfNeeded(Player player) {
        if (!configManager.isQuestsEnabled()) {
            return;
        }
        PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());
        // The timer, the menu and the admin command may all ask at once; one rollover is enough.
        // A period is only marked once it got quests, so a player who takes a job later in the
        // period (e.g. on first join) gets that job's quests at the next refresh.
        synchronized (data) {
            long day = currentDay();
            // assign only runs when the marker differs. The marker is only written when assign
            // succeeded, so a failed period is retried at the next refresh.
            if (data.getQuestDay() != day && assign(data, false, configManager.getQuestsPerDay())) {
                data.setQuestDay(day);
            }
            long week = currentWeek();
            if (data.getQuestWeek() != week
                    && assign(data, true, configManager.features().weeklyQuests().perWeek())) {
                data.setQuestWeek(week);
            }
        }
    }

    /**
     * Replaces the quests of one period (unfinished ones are dropped) with up to {@code count}
     * random ones. Returns false when none could be assigned.
     */
    private boolean assign(PlayerJobData data, boolean weekly, int count) {
        Map<String, QuestProgress> quests = data.getQuests();
        // Entries whose quest was removed from the config go too.
        quests.keySet().removeIf(id -> {
            Quest quest = configManager.getQuest(id);
            return quest == null || quest.isWeekly() == weekly;
        });
        List<Quest> candidates = new ArrayList<>();
        for (Quest quest : configManager.getQuests().values()) {
            if (quest.isWeekly() == weekly && isEligible(data, quest)) {
                candidates.add(quest);
            }
        }
        ThreadLocalRandom random = ThreadLocalRandom.current();
        Collections.shuffle(candidates, random);
        for (int i = 0; i < Math.min(count, candidates.size()); i++) {
            Quest quest = candidates.get(i);
            // The upper bound of nextInt is exclusive; the +1 makes the maximum reachable, e.g.
            // 10..20 draws from 10 to 20.
            int required = random.nextInt(quest.getMinAmount(), quest.getMaxAmount() + 1);
            // Requires at least 1, so a configured amount of 0 or less cannot create a quest that
            // completes with no work.
            quests.put(quest.getId(), new QuestProgress(quest.getId(), Math.max(1, required), 0, false));
        }
        // This returns false when count is 0 or less or when nothing is eligible, even though this
        // period's old quests were already removed.
        return count > 0 && !candidates.isEmpty();
    }

    /** A quest without a job suits everyone; a job quest needs that job at its required level. */
    private boolean isEligible(PlayerJobData data, Quest quest) {
        if (quest.getJobId().isEmpty()) {
            return true;
        }
        JobProgress progress = data.getProgress(quest.getJobId());
        return progress != null && progress.getLevel() >= quest.getRequiredLevel();
    }

    /** Counts an action towards every open quest it matches and completes the ones it fills. */
    public void trackAction(Player player, ActionType type, String identifier, int amount) {
        if (!configManager.isQuestsEnabled()) {
            return;
        }
        PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());
        for (Map.Entry<String, QuestProgress> entry : data.getQuests().entrySet()) {
            QuestProgress progress = entry.getValue();
            // Claimed quests stay in the list for display but no longer count actions.
            if (progress.isClaimed()) {
                continue;
            }
            Quest quest = configManager.getQuest(entry.getKey());
            if (quest == null || !quest.matches(type, identifier)) {
                continue;
            }
            // A job quest only counts while the player still holds that job.
            if (!quest.getJobId().isEmpty() && !data.hasJob(quest.getJobId())) {
                continue;
            }
            // add() is atomic and true only for the call that completes the quest.
            if (progress.add(amount)) {
                complete(player, quest);
            }
        }
    }

    private void complete(Player player, Quest quest) {
        if (quest.getRewardMoney() > 0) {
            plugin.getEconomyManager().deposit(player, quest.getRewardMoney());
        }
        if (quest.getRewardXp() > 0) {
            // A quest without a job gives its XP to the player's primary job.
            String jobId = quest.getJobId();
            if (jobId.isEmpty()) {
                JobDefinition primary = plugin.getJobManager().getPrimaryJob(player);
                jobId = primary != null ? primary.getId() : "";
            }
            plugin.getJobManager().giveXp(player, jobId, quest.getRewardXp());
        }
        List<String> commands = quest.getRewardCommands();
        if (commands != null && !commands.isEmpty()) {
            String playerName = player.getName();
            // The commands run on the global scheduler as console, with the name captured on this
            // thread.
            plugin.getScheduler().runGlobal(() -> {
                for (String command : commands) {
                    plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(),
                            command.replace("%player%", playerName));
                }
            });
        }
        plugin.getServer().getPluginManager().callEvent(
                new QuestCompleteEvent(player, quest.getId(), quest.getJobId(), quest.isWeekly()));
        plugin.getMessageManager().send(player, "quest.completed",
                "quest", plugin.getMessageManager().questName(player, quest),
                "money", plugin.getEconomyManager().format(quest.getRewardMoney()),
                "xp", String.valueOf((int) quest.getRewardXp()));
    }

    /** One line for chat: name, progress and, once claimed, the done mark. May contain {@code &} codes. */
    public String describe(Quest quest, QuestProgress progress) {
        String line = plugin.getMessageManager().questName(null, quest)
                + " &7" + progress.getProgress() + "/" + progress.getRequired();
        return progress.isClaimed()
                ? line + " " + plugin.getMessageManager().getFragment(null, "gui.quest-done") : line;
    }

    /** Seconds until the next daily reset. */
    public long secondsUntilReset() {
        LocalDateTime now = LocalDateTime.now();
        // Uses the unshifted clock; at 22:00 with reset hour 4 the next reset is 04:00 tomorrow,
        // 21600 s away.
        LocalDateTime next = now.toLocalDate().atTime(resetHour(), 0);
        // Exactly at the reset hour this counts to the next day, not 0.
        if (!next.isAfter(now)) {
            next = next.plusDays(1);
        }
        return Duration.between(now, next).getSeconds();
    }

    /** Seconds until the next weekly reset. */
    public long secondsUntilWeeklyReset() {
        LocalDateTime now = LocalDateTime.now();
        // On the reset day itself, after the reset hour, the result moves a full week ahead.
        LocalDateTime next = now.toLocalDate().with(TemporalAdjusters.nextOrSame(resetDay())).atTime(resetHour(), 0);
        if (!next.isAfter(now)) {
            next = next.plusWeeks(1);
        }
        return Duration.between(now, next).getSeconds();
    }
}
