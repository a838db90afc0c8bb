/*
 * Works out which configured boost events are active from their cron schedules and combines their
 * money and XP factors with the manual boost for each job. tick rebuilds the set of active events,
 * compares it with the previous set to announce starts and ends, then replaces the shared map.
 * moneyMultiplier and xpMultiplier read that map, so they only see events as of the last tick.
 */
package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.model.JobDefinition;
import com.fenvania.util.MessageManager;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Motor de eventos de boost: instancia eventos agendados por cron, aplica
 * multiplicadores globais por trabalho e anuncia início/fim. O boost manual
 * continua funcionando e é combinado multiplicativamente.
 */
public class BoostManager {

    public record ActiveBoost(FeatureSettings.BoostEvent event, LocalDateTime end) {}

    private final FenvaNiaPlugin plugin;
    private final Map<String, ActiveBoost> active = new ConcurrentHashMap<>();
    /**
     * Stays true until the first tick finishes; end announcements are only sent after that.
     */
    private boolean firstTick = true;

    public BoostManager(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Avaliação periódica: inicia/encerra eventos conforme o horário. */
    public void tick() {
        LocalDateTime now = LocalDateTime.now();
        // Built fresh on every tick, so an event drops out once its cron no longer reports a start
        // inside its duration.
        Map<String, ActiveBoost> current = new HashMap<>();
        for (FeatureSettings.BoostEvent event : plugin.getConfigManager().features().boostEvents()) {
            // A non-null start means the event began within the last durationMinutes. The end is
            // that start plus the duration, e.g. a start at 18:00 with 60 minutes ends at 19:00.
            LocalDateTime start = event.cron().lastStartWithin(now, event.durationMinutes());
            if (start != null) {
                current.put(event.id(), new ActiveBoost(event,
                        start.plusMinutes(event.durationMinutes())));
            }
        }
        // anuncia novos eventos
        for (Map.Entry<String, ActiveBoost> entry : current.entrySet()) {
            // An event is new when the previous tick's map lacks it; only events with announce
            // enabled are broadcast.
            if (!active.containsKey(entry.getKey()) && entry.getValue().event().announce()) {
                announce("boost.event-started", entry.getValue());
            }
        }
        // anuncia eventos encerrados
        for (Map.Entry<String, ActiveBoost> entry : active.entrySet()) {
            if (!current.containsKey(entry.getKey()) && entry.getValue().event().announce()
                    && !firstTick) {
                announce("boost.event-ended", entry.getValue());
            }
        }
        // The shared map is updated in place, not reassigned, so the instance returned by
        // getActive keeps showing the current events.
        active.clear();
        active.putAll(current);
        firstTick = false;
    }

    private void announce(String path, ActiveBoost boost) {
        FeatureSettings.BoostEvent event = boost.event();
        // An empty job list means every job and shows as *; otherwise each id is shown by its
        // localized name, or as the raw id when no such job exists.
        String jobs = event.jobs().isEmpty() ? "*" : String.join(", ", event.jobs().stream()
                .map(id -> {
                    JobDefinition job = plugin.getConfigManager().getJob(id);
                    return job != null ? plugin.getMessageManager().jobName(null, job) : id;
                }).toList());
        // Whole minutes left, truncated and clamped at zero, then turned into seconds for
        // formatDuration; e.g. 59.5 minutes left shows as 59.
        long minutes = Math.max(0, Duration.between(LocalDateTime.now(), boost.end()).toMinutes());
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            // Each player's message is sent through that player's own scheduler task.
            plugin.getScheduler().runEntity(player, () -> plugin.getMessageManager().send(player,
                    path, "event", event.id(), "jobs", jobs,
                    "money", trim(event.money()), "xp", trim(event.xp()),
                    "time", MessageManager.formatDuration(minutes * 60)));
        }
    }

    /** Multiplicador global de dinheiro para um trabalho (eventos × boost manual). */
    public double moneyMultiplier(String jobId) {
        // Starts from the manual boost and multiplies in each active event for the job; e.g. a
        // manual 2.0 and an event with money 1.5 give 3.0.
        double multiplier = manualBoost(jobId);
        for (ActiveBoost boost : active.values()) {
            if (boost.event().appliesTo(jobId)) {
                multiplier *= boost.event().money();
            }
        }
        return multiplier;
    }

    /** Multiplicador global de XP para um trabalho. */
    public double xpMultiplier(String jobId) {
        double multiplier = manualBoost(jobId);
        for (ActiveBoost boost : active.values()) {
            if (boost.event().appliesTo(jobId)) {
                multiplier *= boost.event().xp();
            }
        }
        return multiplier;
    }

    private double manualBoost(String jobId) {
        ConfigManager config = plugin.getConfigManager();
        if (!config.isBoostActive()) {
            return 1.0;
        }
        // An empty boost job list means the manual boost covers every job.
        if (!config.getBoostJobs().isEmpty() && !config.getBoostJobs().contains(jobId)) {
            return 1.0;
        }
        return config.getBoostMultiplier();
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, ActiveBoost> getActive() {
        return active;
    }

    private static String trim(double value) {
        // Whole values print without a decimal part, e.g. 2.0 as 2, while 1.5 stays 1.5.
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
