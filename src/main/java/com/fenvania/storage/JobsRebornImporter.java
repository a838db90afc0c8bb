/*
 * Copies per-player job levels and experience from a Jobs Reborn database into this plugin's
 * storage. run() turns the source into a JDBC URL, loads whichever drivers are present and opens a
 * connection for importFrom(). importFrom() reads the users table, the optional jobNames table and
 * the config mapping, then walks the jobs table row by row. Each usable row becomes a JobProgress
 * on the player's stored data, and a row is counted as skipped when its user, job name, target job
 * or UUID cannot be resolved. Afterwards, cached players get the imported jobs merged into their
 * live data, the rest are saved in one batch, and a Result carries the counts.
 */
package com.fenvania.storage;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.model.JobProgress;
import com.fenvania.model.PlayerJobData;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Imports job levels and experience from a Jobs Reborn database.
 *
 * <h3>Config: import.job-mapping</h3>
 * Maps Jobs Reborn job names to FenvaNia job IDs. Keys and values are compared lowercased;
 * names without a mapping are used lowercased as the job ID.
 */
public class JobsRebornImporter {

    private final FenvaNiaPlugin plugin;

    public JobsRebornImporter(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * @param source jdbc:...-URL, or a path to an SQLite file; relative paths are resolved
     *               against the plugins folder.
     */
    public Result run(String source, String user, String password, String prefix) throws SQLException {
        // Anything not starting with "jdbc:" is taken as an SQLite file path. For example,
        // "Jobs/jobs.sqlite.db" resolves to that path under the data folder's parent.
        String url = source.startsWith("jdbc:") ? source : "jdbc:sqlite:" + resolveFile(source).getAbsolutePath();
        // Load whichever JDBC drivers are available
        for (String driver : new String[]{"org.sqlite.JDBC", "com.mysql.cj.jdbc.Driver"}) {
            try {
                Class.forName(driver);
            } catch (ClassNotFoundException ignored) {
                // Driver not available
            }
        }
        // A null user selects the URL-only overload, as for SQLite files. The connection is closed
        // after the import, including when it throws.
        try (Connection conn = user != null
                ? DriverManager.getConnection(url, user, password)
                : DriverManager.getConnection(url)) {
            return importFrom(conn, prefix);
        }
    }

    /**
     * A relative path is resolved against the parent of the data folder. A missing file is
     * reported as SQLException, so run() surfaces a single exception type.
     */
    private File resolveFile(String source) throws SQLException {
        File file = new File(source);
        if (!file.isAbsolute()) {
            file = new File(plugin.getDataFolder().getParentFile(), source);
        }
        if (!file.exists()) {
            throw new SQLException("Jobs Reborn database not found: " + file.getPath());
        }
        return file;
    }

    private Result importFrom(Connection conn, String prefix) throws SQLException {
        // Keyed by the Jobs Reborn numeric user id. A missing users table throws and ends the
        // import before anything is written.
        Map<Integer, String[]> users = loadUsers(conn, prefix); // id -> [uuid, username]
        Map<Integer, String> jobNames = loadJobNames(conn, prefix);
        Map<String, String> mapping = mapping();
        Map<UUID, PlayerJobData> imported = new HashMap<>();
        // Only the imported rows per player, for players whose live data is merged instead.
        Map<UUID, Map<String, JobProgress>> importedJobs = new HashMap<>();
        Map<UUID, String> names = new HashMap<>();
        Set<String> unknown = new HashSet<>();
        int jobs = 0;
        int skipped = 0;

        // Throws if the jobs table is found under neither the given nor the upper-case name.
        Set<String> columns = columns(conn, prefix + "jobs");
        boolean hasJobId = columns.contains("jobid");
        // Use the job column when present; otherwise the name is resolved via jobid
        String sql = "SELECT userid, " + (columns.contains("job") ? "job" : "NULL AS job")
                + ", level, experience" + (hasJobId ? ", jobid" : "")
                + " FROM " + prefix + "jobs";

        try (PreparedStatement ps = conn.prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                String[] user = users.get(rs.getInt("userid"));
                if (user == null) {
                    skipped++;
                    continue;
                }
                String jobName = rs.getString("job");
                // A null or empty job name falls back to the jobNames lookup, but only when the
                // jobid column exists.
                if ((jobName == null || jobName.isEmpty()) && hasJobId) {
                    jobName = jobNames.get(rs.getInt("jobid"));
                }
                if (jobName == null) {
                    skipped++;
                    continue;
                }
                // Unmapped names are lowercased as they are; for example "Farmer" becomes
                // "farmer", while a mapping entry miner: mining turns "Miner" into "mining".
                String jobId = mapping.getOrDefault(jobName.toLowerCase(Locale.ROOT), jobName.toLowerCase(Locale.ROOT));
                // The target must be a configured job. Unknown source names are collected in a
                // set, so each is reported once, while every such row still counts as skipped.
                if (plugin.getConfigManager().getJob(jobId) == null) {
                    unknown.add(jobName);
                    skipped++;
                    continue;
                }

                UUID uuid;
                try {
                    // A malformed UUID string skips the row instead of aborting the import.
                    uuid = UUID.fromString(user[0]);
                } catch (IllegalArgumentException e) {
                    skipped++;
                    continue;
                }

                // Clamps the level to 1 through the configured maximum; with a maximum of 100, a
                // stored 0 becomes 1 and 250 becomes 100.
                int level = Math.max(1, Math.min(plugin.getConfigManager().getMaxLevel(), rs.getInt("level")));
                // XP is kept below the next level's threshold and at least 0. For example, if
                // xpForLevel(level + 1) is 500, then 800 becomes 499 and -3 becomes 0.
                double xp = Math.max(0, Math.min(rs.getDouble("experience"),
                        plugin.getJobManager().xpForLevel(level + 1) - 1));
                // The first row for a player loads that player's stored data through the
                // repository, and later rows add to the same object. Jobs absent from the import
                // keep their stored values.
                PlayerJobData data = imported.computeIfAbsent(uuid, plugin.getRepository()::load);
                JobProgress progress = new JobProgress(level, xp, 0);
                data.putProgress(jobId, progress);
                // The same JobProgress is also kept in a separate map, so cached players can
                // receive only the imported jobs.
                importedJobs.computeIfAbsent(uuid, k -> new HashMap<>()).put(jobId, progress);
                names.put(uuid, user[1]);
                // Counts imported rows; a repeated player and job pair counts twice, and the later
                // row overwrites the earlier one.
                jobs++;
            }
        }

        // Write to database outside of the loop
        List<PlayerJobRepository.SaveEntry> entries = new ArrayList<>();
        for (Map.Entry<UUID, PlayerJobData> entry : imported.entrySet()) {
            UUID uuid = entry.getKey();
            if (plugin.getJobManager().isCached(uuid)) {
                // Cached players get only the imported jobs merged into their live data, so the
                // stored copy of their other jobs does not overwrite newer live progress.
                PlayerJobData live = plugin.getJobManager().getData(uuid);
                // Cached players are handled here only and are left out of the batch save.
                importedJobs.get(uuid).forEach(live::putProgress);
                continue;
            }
            entries.add(new PlayerJobRepository.SaveEntry(entry.getValue(), names.get(uuid)));
        }
        // Everything non-cached is written in a single saveAll call, which may receive an empty
        // list.
        plugin.getRepository().saveAll(entries);
        // players counts every player with at least one imported row, cached players included.
        // unknownJobs comes from a HashSet, so its order is unspecified.
        return new Result(imported.size(), jobs, skipped, new ArrayList<>(unknown));
    }

    private Map<Integer, String[]> loadUsers(Connection conn, String prefix) throws SQLException {
        Map<Integer, String[]> users = new HashMap<>();
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT id, player_uuid, username FROM " + prefix + "users");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                users.put(rs.getInt("id"), new String[]{rs.getString("player_uuid"), rs.getString("username")});
            }
        }
        return users;
    }

    /**
     * Any SQLException, such as a missing table, yields an empty map; rows that then depend on
     * jobid are skipped.
     */
    private Map<Integer, String> loadJobNames(Connection conn, String prefix) {
        Map<Integer, String> names = new HashMap<>();
        try (PreparedStatement ps = conn.prepareStatement("SELECT id, name FROM " + prefix + "jobNames");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                names.put(rs.getInt("id"), rs.getString("name"));
            }
        } catch (SQLException ignored) {
            // No jobNames table
        }
        return names;
    }

    /** Lowercased column names of the table; fails if the table is not found. */
    private Set<String> columns(Connection conn, String table) throws SQLException {
        Set<String> result = new HashSet<>();
        DatabaseMetaData meta = conn.getMetaData();
        // Tries the name as given, then in upper case, because metadata lookups match the stored
        // identifier case. The loop stops at the first name that returns columns.
        for (String name : new String[]{table, table.toUpperCase(Locale.ROOT)}) {
            try (ResultSet rs = meta.getColumns(null, null, name, null)) {
                while (rs.next()) {
                    result.add(rs.getString("COLUMN_NAME").toLowerCase(Locale.ROOT));
                }
            }
            if (!result.isEmpty()) {
                break;
            }
        }
        if (result.isEmpty()) {
            throw new SQLException("Table " + table + " not found - wrong file or table prefix?");
        }
        return result;
    }

    private Map<String, String> mapping() {
        Map<String, String> mapping = new HashMap<>();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("import.job-mapping");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                // A key without a value maps to itself. Both sides are lowercased to match the
                // lowercased lookup in importFrom().
                mapping.put(key.toLowerCase(Locale.ROOT), section.getString(key, key).toLowerCase(Locale.ROOT));
            }
        }
        return mapping;
    }

    public record Result(int players, int jobs, int skipped, List<String> unknownJobs) {

    }
}
