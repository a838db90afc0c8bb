/*
 * Implements the public API by passing each call to a manager fetched from the plugin, adjusting
 * string arguments on the way. Job ids are lowercased in leaveJob, giveXp, getBoostMultiplier and
 * the View's perk-point and statistics lookups, while action targets are uppercased. Player data
 * is exposed through the inner View, which wraps the cached PlayerJobData and turns JobProgress
 * into JobLevel records on each call. Leaderboards come synchronously from a cache and are handed
 * back as an already completed future.
 */
package com.fenvania.apiimpl;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;
import com.fenvania.api.Job;
import com.fenvania.api.JobLevel;
import com.fenvania.api.JobPlayer;
import com.fenvania.api.JobStatistics;
import com.fenvania.api.JoinResult;
import com.fenvania.api.LeaderboardEntry;
import com.fenvania.api.FenvaNiaApi;
import com.fenvania.api.economy.EconomyBackend;
import com.fenvania.api.group.GroupProvider;
import com.fenvania.model.JobProgress;
import com.fenvania.model.JobStats;
import com.fenvania.model.PlayerJobData;
import com.fenvania.storage.PlayerJobRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Implementation of api
 */
public class FenvaNiaApiImpl implements FenvaNiaApi {

    private final FenvaNiaPlugin plugin;

    public FenvaNiaApiImpl(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public Collection<? extends Job> getJobs() {
        // Returns a copy, so callers cannot change the config manager's list through it.
        return List.copyOf(plugin.getConfigManager().getJobList());
    }

    @Override
    public Optional<? extends Job> getJob(String jobId) {
        return Optional.ofNullable(plugin.getConfigManager().getJob(jobId));
    }

    @Override
    public Optional<JobPlayer> getPlayer(UUID uuid) {
        // An uncached player gives empty instead of a View over absent data.
        if (!plugin.getJobManager().isCached(uuid)) {
            return Optional.empty();
        }
        // The View keeps the PlayerJobData reference and reads it on every call instead of copying
        // it up front.
        return Optional.of(new View(plugin.getJobManager().getData(uuid)));
    }

    @Override
    public JoinResult joinJob(Player player, String jobId) {
        return plugin.getJobManager().join(player, jobId);
    }

    @Override
    public boolean leaveJob(Player player, String jobId) {
        // The manager's result carries more than a flag; only its left() value is returned. A null
        // jobId throws here, because it is lowercased first.
        return plugin.getJobManager().leave(player, jobId.toLowerCase()).left();
    }

    @Override
    public boolean processAction(Player player, ActionType type, String key, Location location, int amount) {
        // The target is uppercased first, so "stone" and "STONE" reach the processor as the same
        // key; a null key throws.
        return plugin.getActionProcessor().process(player, type, key.toUpperCase(), location, amount);
    }

    @Override
    public void giveXp(Player player, String jobId, double xp) {
        plugin.getJobManager().giveXp(player, jobId.toLowerCase(), xp);
    }

    @Override
    public double xpForLevel(int level) {
        return plugin.getJobManager().xpForLevel(level);
    }

    @Override
    public CompletableFuture<List<LeaderboardEntry>> getLeaderboard(String jobId, int limit) {
        // The cache reads a null job id as the total board.
        List<PlayerJobRepository.TopEntry> board = plugin.getLeaderboardCache().get(jobId);

        List<LeaderboardEntry> result = new ArrayList<>();
        // Takes at most limit entries: with 10 cached and limit 5 it copies entries 0 to 4, and
        // with limit 20 it copies all 10. A negative limit makes subList throw.
        for (PlayerJobRepository.TopEntry entry : board.subList(0, Math.min(limit, board.size()))) {
            result.add(new LeaderboardEntry(entry.uuid(), entry.name(), entry.level(), entry.prestige(), entry.xp()));
        }
        // The list is built on the calling thread, so the future is complete when returned.
        return CompletableFuture.completedFuture(result);
    }

    @Override
    public double getBoostMultiplier(String jobId) {
        return plugin.getBoostManager().moneyMultiplier(jobId.toLowerCase());
    }

    @Override
    public void registerEconomyBackend(EconomyBackend backend) {
        plugin.getEconomyManager().registerExternal(backend);
    }

    @Override
    public void registerGroupProvider(GroupProvider provider) {
        plugin.getTeamGoalManager().register(provider);
    }

    /** {@link JobPlayer} view backed by {@link PlayerJobData} */
    private final class View implements JobPlayer {

        private final PlayerJobData data;

        View(PlayerJobData data) {
            this.data = data;
        }

        @Override
        public UUID getUniqueId() {
            return data.getUuid();
        }

        @Override
        public Map<String, JobLevel> getJobs() {
            Map<String, JobLevel> jobs = new LinkedHashMap<>();
            // Builds a new LinkedHashMap in the backing map's iteration order, turning each
            // progress into a JobLevel; changing the returned map leaves the data untouched.
            data.getJobs().forEach((id, progress) -> jobs.put(id, level(progress)));
            return jobs;
        }

        @Override
        public Optional<JobLevel> getJob(String jobId) {
            JobProgress progress = data.getProgress(jobId);
            // Unlike getStatistics, this job id is passed on without lowercasing.
            return progress == null ? Optional.empty() : Optional.of(level(progress));
        }

        @Override
        public boolean hasJob(String jobId) {
            return data.hasJob(jobId);
        }

        @Override
        public int getPerkLevel(String jobId, String perkId) {
            return data.getPerkLevel(jobId, perkId);
        }

        @Override
        public int getAvailablePerkPoints(String jobId) {
            // Perk points come from the perk manager, computed from the whole player data.
            return plugin.getPerkManager().availablePoints(data, jobId.toLowerCase());
        }

        @Override
        public JobStatistics getStatistics(String jobId) {
            JobStats stats = data.getStats().get(jobId.toLowerCase());
            // A job without recorded stats gives the shared EMPTY record, with zeros and a null
            // topAction, instead of null.
            return stats != null ? stats.snapshot() : JobStatistics.EMPTY;
        }

        @Override
        public String getLocale() {
            return data.getLocale();
        }

        private JobLevel level(JobProgress progress) {
            // Builds a value snapshot, so the JobLevel doesn't follow later progress changes.
            return new JobLevel(progress.getLevel(), progress.getXp(), progress.getPrestige());
        }
    }
}
