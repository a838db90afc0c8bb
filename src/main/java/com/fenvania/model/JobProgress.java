package com.fenvania.model;

/**
 * Level, XP and prestige of one player in one job. A plain holder: callers clamp the values.
 * Fields are volatile because payouts write them on entity threads while the autosave reads them.
 */
public class JobProgress {

    /**
     * Each field is read and written on its own; changing level and XP together is two separate
     * writes that another thread can see between.
     */
    private volatile int level;
    /**
     * Reads and writes of a volatile double are atomic; without volatile the language allows a
     * reader to see half of a double.
     */
    private volatile double xp;
    private volatile int prestige;

    public JobProgress(int level, double xp, int prestige) {
        this.level = level;
        this.xp = xp;
        this.prestige = prestige;
    }

    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }

    public double getXp() { return xp; }
    public void setXp(double xp) { this.xp = xp; }

    public int getPrestige() { return prestige; }
    public void setPrestige(int prestige) { this.prestige = prestige; }
}
