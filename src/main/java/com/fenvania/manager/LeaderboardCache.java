package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.storage.PlayerJobRepository;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Cached top lists per job and in total. */
public class LeaderboardCache {

    /**
     * Also a board key, so a job with this id would be replaced by the total board.
     */
    public static final String TOTAL = "total";
    private static final int SIZE = 100;

    private final FenvaNiaPlugin plugin;
    private final Map<String, List<PlayerJobRepository.TopEntry>> boards = new ConcurrentHashMap<>();

    public LeaderboardCache(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Reloads all boards from the repository. */
    public void refresh() {
        for (String jobId : plugin.getConfigManager().getJobs().keySet()) {
            // Each board is replaced whole, so readers see either the old list or the new one,
            // never a partial one.
            boards.put(jobId, plugin.getRepository().getTop(jobId, SIZE));
        }
        // The max level is passed through so the repository can include it in the total ranking.
        boards.put(TOTAL, plugin.getRepository().getTopTotal(SIZE, plugin.getConfigManager().getMaxLevel()));
        // drop boards of removed jobs
        boards.keySet().removeIf(id -> !id.equals(TOTAL)
                && plugin.getConfigManager().getJob(id) == null);
    }

    /** Board by job id or {@value TOTAL}; empty list if the board does not exist. */
    public List<PlayerJobRepository.TopEntry> get(String board) {
        // A null name means the total board; names are lower-cased, so job ids must be stored
        // lower-case to be found.
        return boards.getOrDefault(board == null ? TOTAL : board.toLowerCase(), List.of());
    }

    /** Entry by rank (1-based), null if the rank is outside the cached list. */
    public PlayerJobRepository.TopEntry get(String board, int rank) {
        List<PlayerJobRepository.TopEntry> list = get(board);
        // Ranks start at 1, so rank 1 maps to index 0; 0, negatives and ranks past the list give
        // null.
        return rank >= 1 && rank <= list.size() ? list.get(rank - 1) : null;
    }
}
