/*
 * Holds all per-player job state under the player's UUID: active and archived job progress, quest
 * progress, explored chunks, perk levels, per-job statistics, and settings such as notifications,
 * locale, quest day and week, and an income window counter. Job-keyed accessors lowercase the job
 * id with the default locale before every read or write, so callers may pass any case. Collections
 * are concurrent or synchronized and scalar fields are volatile, so reads from other threads see
 * the latest stored values.
 */
package com.fenvania.model;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Kompletny stav hraca vo vsetkych jeho pracach + denne/tyzdenne misie,
 * perky a statistiky.
 */
public class PlayerJobData {

    private final UUID uuid;
    /**
     * Active jobs keyed by lowercased job id. getJobs returns this map live, so entries put into
     * it directly bypass the lowercasing done by putProgress.
     */
    private final Map<String, JobProgress> jobs = new ConcurrentHashMap<>();
    /**
     * Progress kept apart from the active jobs under the same lowercased keys; nothing in this
     * class removes a job from one map when it is put in the other.
     */
    private final Map<String, JobProgress> archived = new ConcurrentHashMap<>();
    private final Map<String, QuestProgress> quests = new ConcurrentHashMap<>();
    /**
     * The synchronized wrapper guards only single calls; iterating the set requires synchronizing
     * on the set itself.
     */
    private final Set<String> exploredChunks = Collections.synchronizedSet(new HashSet<>());

    private volatile long lastJobChangeMillis;

    private volatile boolean notifyEnabled = true;

    /**
     * Null until setLocale is called.
     */
    private volatile String locale;

    private volatile long questDay;

    private volatile long questWeek;

    /** Per-job levely perkov. Kluc = jobId, value = mapa perkId -> uroven. */
    private final Map<String, Map<String, Integer>> perks = new ConcurrentHashMap<>();

    /** Per-job statistiky. */
    private final Map<String, JobStats> stats = new ConcurrentHashMap<>();

    /**
     * Start time of the current income window, paired with the amount counted in it; this class
     * only stores both, and addIncomeInWindow adds without looking at the window start.
     */
    private volatile long incomeWindowStartMillis;
    private volatile double incomeInWindow;

    public PlayerJobData(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() { return uuid; }

    public Map<String, JobProgress> getJobs() { return jobs; }

    public JobProgress getProgress(String jobId) {
        // Returns null when the player does not have the job.
        return jobs.get(jobId.toLowerCase());
    }

    public void putProgress(String jobId, JobProgress progress) {
        jobs.put(jobId.toLowerCase(), progress);
    }

    public void removeJob(String jobId) {
        jobs.remove(jobId.toLowerCase());
    }

    public boolean hasJob(String jobId) {
        return jobs.containsKey(jobId.toLowerCase());
    }

    // ---- Archiv ------------------------------------------------------------

    public Map<String, JobProgress> getArchived() { return archived; }

    public JobProgress getArchivedProgress(String jobId) {
        return archived.get(jobId.toLowerCase());
    }

    public void putArchived(String jobId, JobProgress progress) {
        archived.put(jobId.toLowerCase(), progress);
    }

    public void removeArchived(String jobId) {
        archived.remove(jobId.toLowerCase());
    }

    public Map<String, QuestProgress> getQuests() { return quests; }

    public Set<String> getExploredChunks() { return exploredChunks; }

    public long getLastJobChangeMillis() { return lastJobChangeMillis; }
    public void setLastJobChangeMillis(long lastJobChangeMillis) {
        this.lastJobChangeMillis = lastJobChangeMillis;
    }

    public boolean isNotifyEnabled() { return notifyEnabled; }
    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public String getLocale() { return locale; }
    public void setLocale(String locale) { this.locale = locale; }

    public long getQuestDay() { return questDay; }
    public void setQuestDay(long questDay) { this.questDay = questDay; }

    public long getIncomeWindowStartMillis() { return incomeWindowStartMillis; }
    public void setIncomeWindowStartMillis(long incomeWindowStartMillis) {
        this.incomeWindowStartMillis = incomeWindowStartMillis;
    }
    public double getIncomeInWindow() { return incomeInWindow; }
    public void setIncomeInWindow(double incomeInWindow) { this.incomeInWindow = incomeInWindow; }
    public void addIncomeInWindow(double amount) { this.incomeInWindow += amount; }

    public long getQuestWeek() { return questWeek; }
    public void setQuestWeek(long questWeek) { this.questWeek = questWeek; }

    /** Vrati internu mapu perkov. */
    public Map<String, Map<String, Integer>> getPerks() { return perks; }

    public int getPerkLevel(String jobId, String perkId) {
        // A job with no perk map, or a perk missing from it, reads as level 0.
        Map<String, Integer> set = perks.get(jobId.toLowerCase());
        if (set == null) return 0;
        return set.getOrDefault(perkId.toLowerCase(), 0);
    }

    public void setPerkLevel(String jobId, String perkId, int level) {
        // The job's inner map is created even when the call only removes a perk.
        Map<String, Integer> set = perks.computeIfAbsent(jobId.toLowerCase(), k -> new ConcurrentHashMap<>());
        // Levels of zero or below delete the entry, which then reads back as 0 like a perk never
        // bought, so no zero or negative level is ever stored.
        if (level <= 0) {
            set.remove(perkId.toLowerCase());
        } else {
            set.put(perkId.toLowerCase(), level);
        }
    }

    public Map<String, JobStats> getStats() { return stats; }

    /** Vrati statistiky pre danu pracu (alebo vytvori novy zaznam). */
    public JobStats getStats(String jobId) {
        // Creates and stores an empty JobStats on first request, so this never returns null, and
        // each new job id adds an entry.
        return stats.computeIfAbsent(jobId.toLowerCase(), k -> new JobStats());
    }
}
