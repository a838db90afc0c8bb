package com.fenvania.model;

import com.fenvania.api.JobStatistics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-job statistiky hraca. Denny zarobok drzi {@code dailyEarned} spolu
 * s dnom {@code dailyDay}; ked sa den zmeni, hodnota sa vynuluje pri
 * najblizsom citani alebo zapise.
 */
public class JobStats {

    /**
     * Fields are volatile so unsynchronized getters see recent values; compound updates go through
     * synchronized methods.
     */
    private volatile double totalEarned;
    private volatile double totalXp;
    private volatile long actions;
    private volatile long secondsWorked;

    /** Denny zarobok a den, ku ktoremu patri. */
    private volatile double dailyEarned;
    private volatile long dailyDay;

    /** Per-akcia pocty pre "najcastejsia akcia" v statistikach. */
    private final Map<String, Long> actionCounts = new ConcurrentHashMap<>();

    public JobStats() {
    }

    public JobStats(double totalEarned, double totalXp, long actions, long secondsWorked,
                    double dailyEarned, long dailyDay) {
        this.totalEarned = totalEarned;
        this.totalXp = totalXp;
        this.actions = actions;
        this.secondsWorked = secondsWorked;
        this.dailyEarned = dailyEarned;
        this.dailyDay = dailyDay;
    }

    /** Zaznamena jednu vyplatu/akciu. */
    public synchronized void record(String actionKey, double money, double xp) {
        totalEarned += money;
        totalXp += xp;
        actions += 1;
        // Per-key count backing topAction; a null actionKey fails in ConcurrentHashMap.
        actionCounts.merge(actionKey, 1L, Long::sum);
    }

    public synchronized double getDailyEarned(long today) {
        // A different day resets the counter, even when today is earlier than the stored day.
        if (dailyDay != today) {
            dailyDay = today;
            dailyEarned = 0.0;
        }
        return dailyEarned;
    }

    public synchronized void addDailyEarned(long today, double amount) {
        // The reset must run first so the amount is not added onto the previous day's total.
        getDailyEarned(today); // prechod na dnesny den pred zapisom
        dailyEarned += amount;
    }

    public void addSeconds(long seconds) {
        // Not synchronized, so concurrent calls can lose an increment.
        secondsWorked += seconds;
    }

    public String topAction() {
        String best = null;
        long bestCount = 0;
        for (Map.Entry<String, Long> entry : actionCounts.entrySet()) {
            // Strictly greater, so ties keep whichever key was seen first in map iteration order;
            // null when nothing has been recorded.
            if (entry.getValue() > bestCount) {
                best = entry.getKey();
                bestCount = entry.getValue();
            }
        }
        return best;
    }

    /** Snapshot pre API statistiky. */
    public JobStatistics snapshot() {
        return new JobStatistics(totalEarned, totalXp, actions, secondsWorked, topAction());
    }

    public double getTotalEarned() { return totalEarned; }
    public double getTotalXp() { return totalXp; }
    public long getActions() { return actions; }
    public long getSecondsWorked() { return secondsWorked; }
    /**
     * Returns the stored value without the day rollover, for saving alongside getDailyDay.
     */
    public double getDailyEarnedRaw() { return dailyEarned; }
    public long getDailyDay() { return dailyDay; }

    /** Interna mapa poctov akcii. */
    public Map<String, Long> getActionCounts() { return actionCounts; }
}
