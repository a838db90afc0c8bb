package com.fenvania.api;

import com.fenvania.api.economy.EconomyBackend;
import com.fenvania.api.group.GroupProvider;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Cross-plugin API of FenvaNia. Received through {@link FenvaNiaProvider#get()}.
 */
public interface FenvaNiaApi {

    /**
     * Version string of the running FenvaNia plugin.
     */
    String getVersion();

    /** <b>All</b> defined jobs */
    Collection<? extends Job> getJobs();

    /** Job with the given id */
    Optional<? extends Job> getJob(String jobId);

    /** Job data of one player or empty if the player is not cached */
    Optional<JobPlayer> getPlayer(UUID uuid);

    /** join job */
    JoinResult joinJob(Player player, String jobId);

    /** Leave job */
    boolean leaveJob(Player player, String jobId);

    /**
     * Process action
     *
     * @param target block/mob
     * @param amount amount of the action
     *
     * @return Success
     */
    boolean processAction(Player player, ActionType type, String target, Location location, int amount);

    /** gives XP */
    void giveXp(Player player, String jobId, double xp);

    /** XP needed for the given level */
    double xpForLevel(int level);

    /** Top list with at most {@code limit} entries; a null job id gives the total list */
    CompletableFuture<List<LeaderboardEntry>> getLeaderboard(String jobId, int limit);

    /** Active money multiplier */
    double getBoostMultiplier(String jobId);

    /**
     * Lets another plugin add a backend that jobs can pay through.
     */
    void registerEconomyBackend(EconomyBackend backend);

    /** Group provider for team goals */
    void registerGroupProvider(GroupProvider provider);
}
