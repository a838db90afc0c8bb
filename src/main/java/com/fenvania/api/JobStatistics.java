package com.fenvania.api;

/** Statistics of a player in a job */
public record JobStatistics(double totalEarned, double totalXp, long actions, long secondsWorked, String topAction) {

    /**
     * Shared zero value. Its topAction is null, so callers must handle a null top action.
     */
    public static final JobStatistics EMPTY = new JobStatistics(0, 0, 0, 0, null);
}
