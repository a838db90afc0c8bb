/*
 * Exposes only getters over one player's job data: the joined jobs with level state, perk levels
 * and spare perk points, per-job statistics and the player's locale.
 */
package com.fenvania.api;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Job data of a player
 */
public interface JobPlayer {

    UUID getUniqueId();

    /** All joined jobs */
    Map<String, JobLevel> getJobs();

    Optional<JobLevel> getJob(String jobId);

    boolean hasJob(String jobId);

    int getPerkLevel(String jobId, String perkId);

    int getAvailablePerkPoints(String jobId);

    JobStatistics getStatistics(String jobId);

    String getLocale();
}
