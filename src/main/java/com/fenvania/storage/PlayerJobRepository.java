/*
 * Moves each player's job data between a PlayerJobData object and a SQL database, writing either
 * MySQL syntax or the other dialect's ON CONFLICT / INSERT OR IGNORE syntax depending on
 * database.isMysql(). load reads the player's rows from several tables into one object, and
 * saveAll writes many players back in a single transaction, upserting each table and then pruning
 * rows no longer in memory. The failedLoads set is the state shared by the two: a failed load
 * marks the player, saveAll skips marked players, and a later successful load clears the mark. The
 * remaining methods serve rankings, name lookup, global values and team goals, each on its own
 * connection in its default commit mode. Every SQL failure is logged, never thrown to the caller.
 */
package com.fenvania.storage;

import com.fenvania.model.JobProgress;
import com.fenvania.model.JobStats;
import com.fenvania.model.PlayerJobData;
import com.fenvania.model.QuestProgress;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads and saves a player's job data.
 */
public class PlayerJobRepository {

    /**
     * Source of connections and of the isMysql flag that picks the SQL dialect in every write
     * method.
     */
    private final Database database;
    /**
     * Receives every SQLException; callers only see empty results, defaults or null.
     */
    private final Logger logger;
    /** Players whose last load failed; their partial data is never saved over the stored rows. */
    private final Set<UUID> failedLoads = ConcurrentHashMap.newKeySet();

    /**
     * Both collaborators are used as given; nothing is opened until a method runs.
     */
    public PlayerJobRepository(Database database, Logger logger) {
        this.database = database;
        this.logger = logger;
    }

    /** Loads a full dataset; a player without stored rows gets an empty one. */
    public PlayerJobData load(UUID uuid) {
        // The dataset is created before any query, so on a SQL error the caller still gets an
        // object, possibly only partly filled from the steps that succeeded before the failure;
        // saveAll then skips it until a later load succeeds, so the save's pruning cannot delete
        // the rows that were not read.
        PlayerJobData data = new PlayerJobData(uuid);
        // All the read steps share this one connection, and the first exception jumps to the
        // catch, so the steps after the failing one never run.
        try (Connection con = database.getConnection()) {
            loadMeta(con, uuid, data);
            loadProgress(con, uuid, data, "job_players", false);
            loadProgress(con, uuid, data, "job_archive", true);
            loadQuests(con, uuid, data);
            loadExplored(con, uuid, data);
            loadPerks(con, uuid, data);
            loadStats(con, uuid, data);
            // Reached only when every step succeeded, which re-enables saving for a player whose
            // earlier load had failed.
            failedLoads.remove(uuid);
        } catch (SQLException e) {
            // saveAll checks this set before writing, so the returned, possibly partial dataset
            // cannot overwrite or prune the stored rows.
            failedLoads.add(uuid);
            logger.log(Level.SEVERE, "Could not load job data for " + uuid, e);
        }
        return data;
    }

    /**
     * Reads at most one row via if rather than while; with no row, the object keeps whatever
     * defaults PlayerJobData gives it.
     */
    private void loadMeta(Connection con, UUID uuid, PlayerJobData data) throws SQLException {
        String sql = "SELECT last_job_change, notify_enabled, locale, quest_day, quest_week, income_window_start, income_in_window FROM job_meta WHERE uuid = ?";
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    data.setLastJobChangeMillis(rs.getLong("last_job_change"));
                    // Flags are stored as integers, and any nonzero value counts as true, matching
                    // the 1/0 that saveMeta writes.
                    data.setNotifyEnabled(rs.getInt("notify_enabled") != 0);
                    data.setLocale(rs.getString("locale"));
                    data.setQuestDay(rs.getLong("quest_day"));
                    data.setQuestWeek(rs.getLong("quest_week"));
                    data.setIncomeWindowStartMillis(rs.getLong("income_window_start"));
                    data.setIncomeInWindow(rs.getDouble("income_in_window"));
                }
            }
        }
    }

    /**
     * The table name is concatenated into the SQL, and load only passes the two literal names,
     * which share the same columns; archive picks putArchived or putProgress as the target.
     */
    private void loadProgress(Connection con, UUID uuid, PlayerJobData data, String table, boolean archive) throws SQLException {
        String sql = "SELECT job_id, level, xp, prestige FROM " + table + " WHERE uuid = ?";
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    JobProgress progress = new JobProgress(rs.getInt("level"), rs.getDouble("xp"), rs.getInt("prestige"));
                    if (archive) {
                        data.putArchived(rs.getString("job_id"), progress);
                    } else {
                        data.putProgress(rs.getString("job_id"), progress);
                    }
                }
            }
        }
    }

    private void loadQuests(Connection con, UUID uuid, PlayerJobData data) throws SQLException {
        String sql = "SELECT quest_id, required, progress, claimed FROM job_quests WHERE uuid = ?";
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String questId = rs.getString("quest_id");
                    // Quests are keyed by quest_id, so a repeated id replaces the earlier entry;
                    // claimed is read as nonzero-is-true.
                    data.getQuests().put(questId, new QuestProgress(questId,
                            rs.getInt("required"), rs.getInt("progress"), rs.getInt("claimed") != 0));
                }
            }
        }
    }

    /**
     * Explored chunks are only read here; saveAll never writes them, because addExploredChunk
     * stores each one directly when it is recorded.
     */
    private void loadExplored(Connection con, UUID uuid, PlayerJobData data) throws SQLException {
        String sql = "SELECT chunk_key FROM job_explored WHERE uuid = ?";
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    data.getExploredChunks().add(rs.getString("chunk_key"));
                }
            }
        }
    }

    private void loadPerks(Connection con, UUID uuid, PlayerJobData data) throws SQLException {
        String sql = "SELECT job_id, perk_id, level FROM job_perks WHERE uuid = ?";
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Perk levels are nested by job and then perk, which is the same shape
                    // savePerks walks when writing them back.
                    data.setPerkLevel(rs.getString("job_id"), rs.getString("perk_id"), rs.getInt("level"));
                }
            }
        }
    }

    /**
     * Runs two queries. The first builds one JobStats per job_stats row, and the second adds
     * per-action counters to those objects.
     */
    private void loadStats(Connection con, UUID uuid, PlayerJobData data) throws SQLException {
        String sql = "SELECT job_id, total_earned, total_xp, actions, seconds, daily_earned, daily_day FROM job_stats WHERE uuid = ?";
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    data.getStats().put(rs.getString("job_id"), new JobStats(
                            rs.getDouble("total_earned"), rs.getDouble("total_xp"),
                            rs.getLong("actions"), rs.getLong("seconds"),
                            rs.getDouble("daily_earned"), rs.getLong("daily_day")));
                }
            }
        }
        // This query runs after job_stats so that job entries already exist, and it relies on
        // data.getStats(jobId) returning an object for each job_id found here, since
        // getActionCounts is called on the result without a check.
        String actionSql = "SELECT job_id, action_key, amount FROM job_action_stats WHERE uuid = ?";
        try (PreparedStatement ps = con.prepareStatement(actionSql)) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    data.getStats(rs.getString("job_id")).getActionCounts()
                            .put(rs.getString("action_key"), rs.getLong("amount"));
                }
            }
        }
    }

    /** Player data paired with their name, which is stored for the rankings. */
    public record SaveEntry(PlayerJobData data, String name) {}

    /** Saves a full dataset (upsert + prune per table). The name is stored alongside for the rankings. */
    public void save(PlayerJobData data, String playerName) {
        // The single player goes through the same skip check, transaction and pruning as a batch
        // save.
        saveAll(List.of(new SaveEntry(data, playerName)));
    }

    /**
     * Saves several datasets in ONE transaction, using batched statements per table.
     */
    public void saveAll(Collection<SaveEntry> entries) {
        // Returns before any connection is opened.
        if (entries.isEmpty()) {
            return;
        }
        try (Connection con = database.getConnection()) {
            // The original commit mode is remembered so the finally block can hand the connection
            // back as it arrived, even after a rollback.
            boolean autoCommit = con.getAutoCommit();
            con.setAutoCommit(false);
            try {
                for (SaveEntry entry : entries) {
                    PlayerJobData data = entry.data();
                    // A skipped player causes no error, and the other entries in the same call are
                    // still written and committed.
                    if (failedLoads.contains(data.getUuid())) {
                        continue;
                    }
                    // Each table is brought to match memory: upserts first, then pruning of keys
                    // missing from the maps (perks are deleted and rewritten). Explored chunks are
                    // not part of this sequence.
                    saveMeta(con, data, entry.name());
                    saveProgress(con, data, "job_players", data.getJobs());
                    saveProgress(con, data, "job_archive", data.getArchived());
                    saveQuests(con, data);
                    savePerks(con, data);
                    saveStats(con, data);
                }
                // There is a single commit for all entries, so a failure on any one player's
                // statement rolls back every player in this call.
                con.commit();
            } catch (SQLException e) {
                // After rolling back, the exception is rethrown so the finally block restores the
                // commit mode before the outer catch logs it.
                con.rollback();
                throw e;
            } finally {
                con.setAutoCommit(autoCommit);
            }
        } catch (SQLException e) {
            // The count includes any entries that were skipped for a failed load.
            logger.log(Level.SEVERE, "Could not save job data for " + entries.size() + " player(s)", e);
        }
    }

    /**
     * Upserts the player's single job_meta row keyed by uuid and refreshes the stored name on
     * every save; the rankings join on this row and findUuid searches it.
     */
    private void saveMeta(Connection con, PlayerJobData data, String playerName) throws SQLException {
        String columns = "(uuid, name, last_job_change, notify_enabled, locale, quest_day, income_window_start, income_in_window, quest_week)";
        String sql = database.isMysql()
                ? "INSERT INTO job_meta " + columns + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)"
                + " ON DUPLICATE KEY UPDATE name = VALUES(name), last_job_change = VALUES(last_job_change),"
                + " notify_enabled = VALUES(notify_enabled), locale = VALUES(locale),"
                + " quest_day = VALUES(quest_day), income_window_start = VALUES(income_window_start),"
                + " income_in_window = VALUES(income_in_window), quest_week = VALUES(quest_week)"
                : "INSERT INTO job_meta " + columns + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)"
                + " ON CONFLICT(uuid) DO UPDATE SET name = excluded.name, last_job_change = excluded.last_job_change,"
                + " notify_enabled = excluded.notify_enabled, locale = excluded.locale,"
                + " quest_day = excluded.quest_day, income_window_start = excluded.income_window_start,"
                + " income_in_window = excluded.income_in_window, quest_week = excluded.quest_week";

        // Parameter indexes follow the order of the columns string, not the order used in load:
        // for example income_in_window is index 8 and quest_week comes last as index 9.
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, data.getUuid().toString());
            ps.setString(2, playerName);
            ps.setLong(3, data.getLastJobChangeMillis());
            ps.setInt(4, data.isNotifyEnabled() ? 1 : 0);
            ps.setString(5, data.getLocale());
            ps.setLong(6, data.getQuestDay());
            ps.setLong(7, data.getIncomeWindowStartMillis());
            ps.setDouble(8, data.getIncomeInWindow());
            ps.setLong(9, data.getQuestWeek());
            ps.executeUpdate();
        }
    }

    /**
     * Batch-upserts one row per job key of the given map into the given table, then calls
     * deleteStale with the same keys. For example, if stored rows are miner and farmer and the map
     * holds only miner, miner is updated and the farmer row is deleted.
     */
    private void saveProgress(Connection con, PlayerJobData data, String table, Map<String, JobProgress> source) throws SQLException {
        String sql = database.isMysql()
                ? "INSERT INTO " + table + " (uuid, job_id, level, xp, prestige) VALUES (?, ?, ?, ?, ?)"
                + " ON DUPLICATE KEY UPDATE level = VALUES(level), xp = VALUES(xp), prestige = VALUES(prestige)"
                : "INSERT INTO " + table + " (uuid, job_id, level, xp, prestige) VALUES (?, ?, ?, ?, ?)"
                + " ON CONFLICT(uuid, job_id) DO UPDATE SET level = excluded.level, xp = excluded.xp, prestige = excluded.prestige";

        // An empty map skips the batch, but deleteStale still runs and then removes every row of
        // this player in the table.
        if (!source.isEmpty()) {
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                for (Map.Entry<String, JobProgress> entry : source.entrySet()) {
                    JobProgress progress = entry.getValue();
                    ps.setString(1, data.getUuid().toString());
                    ps.setString(2, entry.getKey());
                    ps.setInt(3, progress.getLevel());
                    ps.setDouble(4, progress.getXp());
                    ps.setInt(5, progress.getPrestige());
                    ps.addBatch();
                }
                ps.executeBatch();
            }
        }
        deleteStale(con, data.getUuid(), table, "job_id", source.keySet());
    }

    /**
     * Follows the same upsert-then-prune pattern as saveProgress, keyed by quest_id, with claimed
     * written as 1 or 0.
     */
    private void saveQuests(Connection con, PlayerJobData data) throws SQLException {
        String sql = database.isMysql()
                ? "INSERT INTO job_quests (uuid, quest_id, required, progress, claimed) VALUES (?, ?, ?, ?, ?)"
                + " ON DUPLICATE KEY UPDATE required = VALUES(required), progress = VALUES(progress), claimed = VALUES(claimed)"
                : "INSERT INTO job_quests (uuid, quest_id, required, progress, claimed) VALUES (?, ?, ?, ?, ?)"
                + " ON CONFLICT(uuid, quest_id) DO UPDATE SET required = excluded.required,"
                + " progress = excluded.progress, claimed = excluded.claimed";

        if (!data.getQuests().isEmpty()) {
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                for (QuestProgress quest : data.getQuests().values()) {
                    ps.setString(1, data.getUuid().toString());
                    ps.setString(2, quest.getQuestId());
                    ps.setInt(3, quest.getRequired());
                    ps.setInt(4, quest.getProgress());
                    ps.setInt(5, quest.isClaimed() ? 1 : 0);
                    ps.addBatch();
                }
                ps.executeBatch();
            }
        }
        deleteStale(con, data.getUuid(), "job_quests", "quest_id", data.getQuests().keySet());
    }

    /**
     * A full delete followed by inserts means the table holds exactly the perks in memory; because
     * it runs inside saveAll's transaction, a failed insert also undoes the delete.
     */
    private void savePerks(Connection con, PlayerJobData data) throws SQLException {
        // Rewrite all perks of the player instead of diffing.
        try (PreparedStatement delete = con.prepareStatement("DELETE FROM job_perks WHERE uuid = ?")) {
            delete.setString(1, data.getUuid().toString());
            delete.executeUpdate();
        }
        // With no perks, the delete alone leaves the player with no rows; a job whose inner map is
        // empty also produces no rows.
        if (data.getPerks().isEmpty()) {
            return;
        }
        String sql = "INSERT INTO job_perks (uuid, job_id, perk_id, level) VALUES (?, ?, ?, ?)";
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            for (Map.Entry<String, Map<String, Integer>> job : data.getPerks().entrySet()) {
                for (Map.Entry<String, Integer> perk : job.getValue().entrySet()) {
                    ps.setString(1, data.getUuid().toString());
                    ps.setString(2, job.getKey());
                    ps.setString(3, perk.getKey());
                    ps.setInt(4, perk.getValue());
                    ps.addBatch();
                }
            }
            ps.executeBatch();
        }
    }

    /**
     * Unlike progress and quests, nothing is pruned here: an empty map returns at once, and
     * job_stats or job_action_stats rows for jobs or actions missing from memory stay in the
     * table.
     */
    private void saveStats(Connection con, PlayerJobData data) throws SQLException {
        if (data.getStats().isEmpty()) {
            return;
        }
        String sql = database.isMysql()
                ? "INSERT INTO job_stats (uuid, job_id, total_earned, total_xp, actions, seconds, daily_earned, daily_day)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)"
                + " ON DUPLICATE KEY UPDATE total_earned = VALUES(total_earned), total_xp = VALUES(total_xp),"
                + " actions = VALUES(actions), seconds = VALUES(seconds),"
                + " daily_earned = VALUES(daily_earned), daily_day = VALUES(daily_day)"
                : "INSERT INTO job_stats (uuid, job_id, total_earned, total_xp, actions, seconds, daily_earned, daily_day)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)"
                + " ON CONFLICT(uuid, job_id) DO UPDATE SET total_earned = excluded.total_earned,"
                + " total_xp = excluded.total_xp, actions = excluded.actions, seconds = excluded.seconds,"
                + " daily_earned = excluded.daily_earned, daily_day = excluded.daily_day";
        String actionSql = database.isMysql()
                ? "INSERT INTO job_action_stats (uuid, job_id, action_key, amount) VALUES (?, ?, ?, ?)"
                + " ON DUPLICATE KEY UPDATE amount = VALUES(amount)"
                : "INSERT INTO job_action_stats (uuid, job_id, action_key, amount) VALUES (?, ?, ?, ?)"
                + " ON CONFLICT(uuid, job_id, action_key) DO UPDATE SET amount = excluded.amount";

        // Both statements stay open for the whole loop. Each job adds one stats row plus one
        // action row per counter; for example, two jobs with 3 and 0 counters give 2 stats rows
        // and 3 action rows, and both batches run after the loop.
        try (PreparedStatement ps = con.prepareStatement(sql);
             PreparedStatement actions = con.prepareStatement(actionSql)) {
            for (Map.Entry<String, JobStats> entry : data.getStats().entrySet()) {
                JobStats stats = entry.getValue();
                ps.setString(1, data.getUuid().toString());
                ps.setString(2, entry.getKey());
                ps.setDouble(3, stats.getTotalEarned());
                ps.setDouble(4, stats.getTotalXp());
                ps.setLong(5, stats.getActions());
                ps.setLong(6, stats.getSecondsWorked());
                ps.setDouble(7, stats.getDailyEarnedRaw());
                ps.setLong(8, stats.getDailyDay());
                ps.addBatch();
                for (Map.Entry<String, Long> action : stats.getActionCounts().entrySet()) {
                    actions.setString(1, data.getUuid().toString());
                    actions.setString(2, entry.getKey());
                    actions.setString(3, action.getKey());
                    actions.setLong(4, action.getValue());
                    actions.addBatch();
                }
            }
            ps.executeBatch();
            actions.executeBatch();
        }
    }

    /**
     * Deletes this player's rows in the table whose key column is not in keep. For a keep of three
     * keys, "?,".repeat(2) plus "?)" gives NOT IN (?,?,?), and the keys bind from index 2 because
     * index 1 is the uuid. The table and column names are concatenated, and the callers pass
     * literals.
     */
    private void deleteStale(Connection con, UUID uuid, String table, String keyColumn, Set<String> keep) throws SQLException {
        StringBuilder sql = new StringBuilder("DELETE FROM ").append(table).append(" WHERE uuid = ?");
        // This guard is needed: with an empty keep, repeat(-1) would throw
        // IllegalArgumentException and NOT IN () is not valid SQL. Without the clause, every row
        // of the player is deleted.
        if (!keep.isEmpty()) {
            sql.append(" AND ").append(keyColumn).append(" NOT IN (")
                    .append("?,".repeat(keep.size() - 1))
                    .append("?)");
        }
        try (PreparedStatement ps = con.prepareStatement(sql.toString())) {
            ps.setString(1, uuid.toString());
            int index = 2;
            for (String key : keep) {
                ps.setString(index++, key);
            }
            ps.executeUpdate();
        }
    }

    /** Records that a chunk has been worked in - ignored if already known. */
    public void addExploredChunk(UUID uuid, String chunkKey) {
        // Runs on its own connection in its default commit mode, outside saveAll's transaction and
        // without the failedLoads check. A duplicate under the table's unique key is ignored
        // rather than raising an error.
        String sql = database.isMysql()
                ? "INSERT IGNORE INTO job_explored (uuid, chunk_key) VALUES (?, ?)"
                : "INSERT OR IGNORE INTO job_explored (uuid, chunk_key) VALUES (?, ?)";
        try (Connection con = database.getConnection();
             PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setString(2, chunkKey);
            ps.executeUpdate();
        } catch (SQLException e) {
            logger.log(Level.WARNING, "Could not store explored chunk for " + uuid, e);
        }
    }

    /** One entry in a ranking. */
    public record TopEntry(UUID uuid, String name, int level, int prestige, double xp) {}

    /** The top players in one job - blocking query. */
    public List<TopEntry> getTop(String jobId, int limit) {
        // Stays empty if the query fails, so an error looks like an empty ranking. The inner join
        // leaves out players with no job_meta row, and a null stored name is shown as "?".
        List<TopEntry> result = new ArrayList<>();
        String sql = "SELECT p.uuid AS uuid, m.name AS name, p.level AS level, p.prestige AS prestige, p.xp AS xp"
                + " FROM job_players p JOIN job_meta m ON m.uuid = p.uuid"
                + " WHERE p.job_id = ? ORDER BY p.prestige DESC, p.level DESC, p.xp DESC LIMIT ?";
        try (Connection con = database.getConnection();
             PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, jobId);
            ps.setInt(2, limit);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(new TopEntry(UUID.fromString(rs.getString("uuid")),
                            rs.getString("name") != null ? rs.getString("name") : "?",
                            rs.getInt("level"), rs.getInt("prestige"), rs.getDouble("xp")));
                }
            }
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "Could not load leaderboard for " + jobId, e);
        }
        return result;
    }

    /** The overall ranking across all jobs - blocking query. */
    public List<TopEntry> getTopTotal(int limit, int maxLevel) {
        // The returned level, prestige and xp are sums over all of the player's active jobs. For
        // example, with maxLevel 50, prestige 2 and level sum 30 score 130, which ranks above
        // prestige 1 and level sum 70 (120); ties fall back to summed xp.
        List<TopEntry> result = new ArrayList<>();
        // Each prestige counts like maxLevel levels.
        String sql = "SELECT p.uuid AS uuid, m.name AS name,"
                + " SUM(p.level) AS level, SUM(p.prestige) AS prestige, SUM(p.xp) AS xp"
                + " FROM job_players p JOIN job_meta m ON m.uuid = p.uuid"
                + " GROUP BY p.uuid, m.name"
                + " ORDER BY (SUM(p.prestige) * ? + SUM(p.level)) DESC, SUM(p.xp) DESC LIMIT ?";
        try (Connection con = database.getConnection();
             PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setInt(1, maxLevel);
            ps.setInt(2, limit);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(new TopEntry(UUID.fromString(rs.getString("uuid")),
                            rs.getString("name") != null ? rs.getString("name") : "?",
                            rs.getInt("level"), rs.getInt("prestige"), rs.getDouble("xp")));
                }
            }
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "Could not load the overall leaderboard", e);
        }
        return result;
    }

    /** Finds a player's UUID from the stored names. */
    public UUID findUuid(String name) {
        // The match is case-insensitive and the first returned row wins, with no ORDER BY deciding
        // between equal names. Null means no match, a SQL error, or a stored uuid that
        // UUID.fromString rejects.
        try (Connection con = database.getConnection()) {
            try (PreparedStatement ps = con.prepareStatement("SELECT uuid FROM job_meta WHERE LOWER(name) = LOWER(?)")) {
                ps.setString(1, name);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        return UUID.fromString(rs.getString("uuid"));
                    }
                }
            }
        } catch (SQLException | IllegalArgumentException e) {
            logger.log(Level.WARNING, "Could not look up " + name, e);
        }
        return null;
    }

    /** Reads a global value - 0 if unknown. */
    public double getValue(String name) {
        // Returns 0 both for a missing name and for a failed query, so callers cannot tell these
        // apart from a stored 0.
        try (Connection con = database.getConnection();
             PreparedStatement ps = con.prepareStatement("SELECT value FROM job_values WHERE name = ?")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getDouble("value") : 0;
            }
        } catch (SQLException e) {
            logger.log(Level.WARNING, "Could not read value " + name, e);
            return 0;
        }
    }

    /** Stores a global value. */
    public void setValue(String name, double value) {
        // Upserts keyed by name, so setting the same name again replaces its value.
        String sql = database.isMysql()
                ? "INSERT INTO job_values (name, value) VALUES (?, ?)"
                + " ON DUPLICATE KEY UPDATE value = VALUES(value)"
                : "INSERT INTO job_values (name, value) VALUES (?, ?)"
                + " ON CONFLICT(name) DO UPDATE SET value = excluded.value";
        try (Connection con = database.getConnection();
             PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, name);
            ps.setDouble(2, value);
            ps.executeUpdate();
        } catch (SQLException e) {
            logger.log(Level.WARNING, "Could not write value " + name, e);
        }
    }

    /** One saved team goal. */
    public record GroupGoalRow(String groupId, String goalId, long period, long progress, boolean completed) {}

    /** All saved team goals - keyed by groupId|goalId. */
    public Map<String, GroupGoalRow> loadGroupGoals() {
        // Each row is keyed as groupId|goalId, for example "g1|wood". A later row with the same
        // key replaces an earlier one, and a failure mid-read returns the rows gathered so far.
        Map<String, GroupGoalRow> result = new HashMap<>();
        try (Connection con = database.getConnection();
             PreparedStatement ps = con.prepareStatement("SELECT group_id, goal_id, period, progress, completed FROM job_group_goals");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                GroupGoalRow row = new GroupGoalRow(rs.getString("group_id"), rs.getString("goal_id"),
                        rs.getLong("period"), rs.getLong("progress"), rs.getInt("completed") != 0);
                result.put(row.groupId() + "|" + row.goalId(), row);
            }
        } catch (SQLException e) {
            logger.log(Level.WARNING, "Could not load team goals", e);
        }
        return result;
    }

    /** Saves all team goals. */
    public void saveGroupGoals(Collection<GroupGoalRow> rows) {
        // Returns without connecting when there are no rows. The batch runs in the connection's
        // default commit mode, and goals missing from rows are left in the table, since nothing is
        // deleted.
        if (rows.isEmpty()) {
            return;
        }
        String sql = database.isMysql()
                ? "INSERT INTO job_group_goals (group_id, goal_id, period, progress, completed) VALUES (?, ?, ?, ?, ?)"
                + " ON DUPLICATE KEY UPDATE period = VALUES(period), progress = VALUES(progress), completed = VALUES(completed)"
                : "INSERT INTO job_group_goals (group_id, goal_id, period, progress, completed) VALUES (?, ?, ?, ?, ?)"
                + " ON CONFLICT(group_id, goal_id) DO UPDATE SET period = excluded.period,"
                + " progress = excluded.progress, completed = excluded.completed";
        try (Connection con = database.getConnection();
             PreparedStatement ps = con.prepareStatement(sql)) {
            for (GroupGoalRow row : rows) {
                ps.setString(1, row.groupId());
                ps.setString(2, row.goalId());
                ps.setLong(3, row.period());
                ps.setLong(4, row.progress());
                ps.setInt(5, row.completed() ? 1 : 0);
                ps.addBatch();
            }
            ps.executeBatch();
        } catch (SQLException e) {
            logger.log(Level.WARNING, "Could not save team goals", e);
        }
    }
}
