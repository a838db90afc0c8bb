/*
 * Persists job signs in the job_signs table, one row per block, keyed by world and x, y, z. Each
 * method takes a connection from the Database, runs one statement and closes both through
 * try-with-resources. A SQLException is logged as a warning and swallowed, so callers never see a
 * failure and cannot tell it from an empty result. save sends an upsert in the dialect chosen by
 * Database.isMysql(), so saving over an occupied block updates that row in place.
 */
package com.fenvania.storage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads and saves the job signs ({@code job_signs}).
 */
public class SignRepository {

    private final Database database;
    private final Logger logger;

    public SignRepository(Database database, Logger logger) {
        this.database = database;
        this.logger = logger;
    }

    /** One stored sign; {@code jobId} is null for signs without a job, such as the total top list. */
    public record SignRow(String world, int x, int y, int z, String type, String jobId, int position) {}

    /** All stored signs - blocking query. */
    public List<SignRow> loadAll() {
        // Rows are added one at a time, so a query that fails partway still returns the rows read
        // before the failure; a failure before the first row gives an empty list.
        List<SignRow> result = new ArrayList<>();
        try (Connection con = database.getConnection();
             PreparedStatement ps = con.prepareStatement("SELECT world, x, y, z, sign_type, job_id, position FROM job_signs");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                result.add(new SignRow(rs.getString("world"), rs.getInt("x"), rs.getInt("y"), rs.getInt("z"),
                        rs.getString("sign_type"), rs.getString("job_id"), rs.getInt("position")));
            }
        } catch (SQLException e) {
            logger.log(Level.WARNING, "Could not load job signs", e);
        }
        return result;
    }

    /** Stores a sign, replacing any sign at the same block. */
    public void save(SignRow row) {
        // MySQL gets ON DUPLICATE KEY UPDATE with VALUES(); any other database gets ON
        // CONFLICT(world, x, y, z) with excluded. Both keep world and coordinates as the key and
        // overwrite type, job and position, so saving twice at one block leaves a single row.
        String sql = database.isMysql()
                ? "INSERT INTO job_signs (world, x, y, z, sign_type, job_id, position) VALUES (?, ?, ?, ?, ?, ?, ?)"
                + " ON DUPLICATE KEY UPDATE sign_type = VALUES(sign_type), job_id = VALUES(job_id), position = VALUES(position)"
                : "INSERT INTO job_signs (world, x, y, z, sign_type, job_id, position) VALUES (?, ?, ?, ?, ?, ?, ?)"
                + " ON CONFLICT(world, x, y, z) DO UPDATE SET sign_type = excluded.sign_type,"
                + " job_id = excluded.job_id, position = excluded.position";
        try (Connection con = database.getConnection();
             PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, row.world());
            ps.setInt(2, row.x());
            ps.setInt(3, row.y());
            ps.setInt(4, row.z());
            ps.setString(5, row.type());
            // A null jobId is bound as an SQL NULL of type VARCHAR.
            if (row.jobId() == null) {
                ps.setNull(6, Types.VARCHAR);
            } else {
                ps.setString(6, row.jobId());
            }
            ps.setInt(7, row.position());
            ps.executeUpdate();
        } catch (SQLException e) {
            // The sign stays unsaved and nothing is retried; the coordinates in the message
            // identify which block failed.
            logger.log(Level.WARNING, "Could not save the job sign at " + row.world() + " "
                    + row.x() + "," + row.y() + "," + row.z(), e);
        }
    }

    /** Removes the sign at a block, if one is stored there. */
    public void delete(String world, int x, int y, int z) {
        try (Connection con = database.getConnection();
             PreparedStatement ps = con.prepareStatement("DELETE FROM job_signs WHERE world = ? AND x = ? AND y = ? AND z = ?")) {
            ps.setString(1, world);
            ps.setInt(2, x);
            ps.setInt(3, y);
            ps.setInt(4, z);
            // Deleting at a block with no stored sign matches zero rows and is not treated as an
            // error.
            ps.executeUpdate();
        } catch (SQLException e) {
            logger.log(Level.WARNING, "Could not delete the job sign at " + world + " " + x + "," + y + "," + z, e);
        }
    }
}
