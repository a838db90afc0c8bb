package com.fenvania.util;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.JobTitle;
import com.fenvania.manager.ConfigManager;
import com.fenvania.manager.FeatureSettings;
import com.fenvania.model.JobDefinition;
import com.fenvania.model.JobProgress;
import com.fenvania.model.PlayerJobData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

/**
 * Per-player payout notifications on the action bar, in chat or on a boss bar. Payouts are
 * aggregated: every payout for a player within a short window folds into one rendered line.
 */
public class PayoutNotifier {

    private final FenvaNiaPlugin plugin;

    /** Money per economy backend so cross-currency payouts never pretend to share one unit. */
    private static final class Pending {
        final Map<String, Double> money = new LinkedHashMap<>();
        final Set<String> jobs = new LinkedHashSet<>(); // insertion order keeps the line stable
        double xp;
        boolean limited;
        String lastJob;
    }

    private final Map<UUID, Pending> pending = new ConcurrentHashMap<>();
    private final Map<UUID, BossBar> bars = new ConcurrentHashMap<>();
    private final Map<UUID, Long> barHideAt = new ConcurrentHashMap<>();

    public PayoutNotifier(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Records one payout for the player's live notification. No-op when notifications are off or
     * the player muted job messages.
     */
    public void payout(Player player, JobDefinition job, double money, double xp, boolean limitReached) {
        FeatureSettings.Notifications notifications = plugin.getConfigManager().features().notifications();
        if (notifications.display() == FeatureSettings.PayoutDisplay.NONE) {
            return;
        }
        PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());
        if (!data.isNotifyEnabled()) {
            return;
        }
        // One-slot array so the lambda can report that this call created the entry.
        boolean[] scheduleFlush = new boolean[1];
        // compute holds the entry for the key, so only the payout that creates it schedules a
        // flush; later payouts in the window merge in.
        pending.compute(player.getUniqueId(), (uuid, existing) -> {
            if (existing == null) {
                existing = new Pending();
                scheduleFlush[0] = true;
            }
            String backend = job.getEconomyBackend();
            // A null backend is kept under "", and flush turns "" back into null.
            existing.money.merge(backend == null ? "" : backend, money, Double::sum);
            existing.xp += xp;
            existing.jobs.add(plugin.getMessageManager().jobName(player, job));
            existing.limited |= limitReached;
            existing.lastJob = job.getId();
            return existing;
        });
        if (scheduleFlush[0]) {
            // A flush is scheduled once per window; payouts in aggregateTicks fold into one line.
            plugin.getScheduler().runEntityLater(player, () -> flush(player), notifications.aggregateTicks());
        }
    }

    private void flush(Player player) {
        // Removing first starts a new window, so a payout during rendering schedules its own
        // flush.
        Pending entry = pending.remove(player.getUniqueId());
        // An offline player's pending payouts are dropped unshown.
        if (entry == null || !player.isOnline()) {
            return;
        }
        List<String> amounts = new ArrayList<>();
        entry.money.forEach((backend, value) -> amounts.add(plugin.getEconomyManager()
                .format(value, backend.isEmpty() ? null : backend)));
        String path = entry.limited ? "payout.actionbar-limited" : "payout.actionbar";
        String message = MessageManager.colorize(plugin.getMessageManager().getFragment(player, path,
                "amount", String.join(" + ", amounts),
                "job", String.join(", ", entry.jobs),
                "xp", formatXp(entry.xp)));

        // Display is read again here, so a config change during the window uses the new mode.
        switch (plugin.getConfigManager().features().notifications().display()) {
            case ACTIONBAR -> player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                    TextComponent.fromLegacyText(message));
            case CHAT -> player.sendMessage(message);
            case BOSSBAR -> showBar(player, message, entry.lastJob);
            default -> {
                // NONE: nothing to show
            }
        }
    }

    private void showBar(Player player, String title, String jobId) {
        FeatureSettings.Notifications settings = plugin.getConfigManager().features().notifications();
        // One bar per player is reused; the color is set each time, so config color changes apply.
        BossBar bar = bars.computeIfAbsent(player.getUniqueId(), uuid -> {
            BossBar created = Bukkit.createBossBar(title, settings.bossbarColor(), BarStyle.SOLID);
            created.addPlayer(player);
            return created;
        });
        bar.setTitle(title);
        bar.setColor(settings.bossbarColor());
        // Progress towards the next level of the paying job.
        JobProgress progress = plugin.getJobManager().getData(player.getUniqueId()).getProgress(jobId);
        double share = 1.0;
        if (progress != null) {
            double required = plugin.getJobManager().xpForLevel(progress.getLevel() + 1);
            // Clamped to 1.0; a required XP of zero or less shows a full bar.
            share = required > 0 ? Math.min(1.0, progress.getXp() / required) : 1.0;
        }
        bar.setProgress(Math.max(0.0, Math.min(1.0, share)));
        bar.setVisible(true);
        // A later payout inside the window re-arms the timer instead of stacking hides.
        long hideAt = System.currentTimeMillis() + settings.bossbarSeconds() * 1000L;
        barHideAt.put(player.getUniqueId(), hideAt);
        plugin.getScheduler().runEntityLater(player, () -> {
            Long due = barHideAt.get(player.getUniqueId());
            // Hides only when no later payout pushed the deadline forward. The extra tick lets the
            // wall-clock deadline pass first.
            if (due != null && due <= System.currentTimeMillis()) {
                bar.setVisible(false);
            }
        }, settings.bossbarSeconds() * 20L + 1L);
    }

    /**
     * Plays the level-up presentation: chat lines, a title notice when a new title starts at this
     * level, and the configured sound.
     */
    public void levelUp(Player player, JobDefinition job, int newLevel) {
        ConfigManager config = plugin.getConfigManager();
        plugin.getMessageManager().send(player, "job.levelup",
                "job", plugin.getMessageManager().jobName(player, job),
                "level", String.valueOf(newLevel));
        JobTitle title = job.getTitleFor(newLevel);
        // The title notice shows only at the exact level a title starts, not at later levels in
        // its range.
        if (title != null && title.fromLevel() == newLevel) {
            plugin.getMessageManager().send(player, "job.title-unlocked",
                    "job", plugin.getMessageManager().jobName(player, job),
                    "title", plugin.getMessageManager().titleName(player, job, title));
        }
        if (config.isLevelupSoundEnabled()) {
            player.playSound(player.getLocation(), config.getLevelupSound(),
                    config.getLevelupSoundVolume(), config.getLevelupSoundPitch());
        }
    }

    /** Drops every pending message and boss bar of a player (on quit). */
    public void forget(UUID uuid) {
        pending.remove(uuid);
        barHideAt.remove(uuid);
        BossBar bar = bars.remove(uuid);
        if (bar != null) {
            bar.removeAll();
        }
    }

    /** Removes all boss bars (on shutdown), so no bar lingers client-side. */
    public void shutdown() {
        for (BossBar bar : bars.values()) {
            bar.removeAll();
        }
        // Pending entries and hide deadlines are left as they are; only bars are removed.
        bars.clear();
    }

    private static String formatXp(double xp) {
        // Values of 10 or more and whole numbers are rounded to an integer: 12.6 shows 13, 2.5
        // shows 2.5.
        if (xp >= 10 || xp == Math.rint(xp)) {
            return String.valueOf(Math.round(xp));
        }
        // Uses the default locale, so the decimal separator may be a comma.
        return String.format("%.1f", xp);
    }
}
