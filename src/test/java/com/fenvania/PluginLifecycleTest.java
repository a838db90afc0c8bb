/*
 * Tests plugin start-up and persistence. Enabling writes the config, English messages and local
 * database files and registers the FenvaNiaApi service. A joined job survives a restart, and a
 * load that fails partway must not let the next save remove stored jobs.
 */
package com.fenvania;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PluginLifecycleTest extends ServerTest {

    @Test
    void enableWritesFilesAndJobSurvivesRestart() throws SQLException {
        File data = plugin.getDataFolder();
        assertTrue(new File(data, "config.yml").isFile());
        assertTrue(new File(data, "messages_en.yml").isFile());
        assertTrue(new File(data, "local.db").isFile());
        assertNotNull(server.getServicesManager().getRegistration(com.fenvania.api.FenvaNiaApi.class));

        StandInPlayer alex = server.join("Alex");
        String reply = run(alex, "fenvania join miner");
        assertTrue(plugin.getJobManager().getData(alex.getUniqueId()).getJobs().containsKey("miner"), reply);

        restart();
        alex = server.join("Alex");
        server.tick(2);
        assertTrue(plugin.getJobManager().getData(alex.getUniqueId()).getJobs().containsKey("miner"));
        assertEquals(0, server.errors().size(), () -> server.errors().toString());

        // A load that fails partway does not let the next save prune the stored job.
        server.quit("Alex");
        // Waits for the quit's async work so the stored data is settled before the table is
        // renamed.
        server.awaitAsync();
        // Renaming job_meta makes the load on the next join fail partway. The name is restored
        // before the quit so that the save can reach the table again.
        sql("ALTER TABLE job_meta RENAME TO job_meta_away");
        alex = server.join("Alex");
        sql("ALTER TABLE job_meta_away RENAME TO job_meta");
        server.quit("Alex");
        server.awaitAsync();
        // Reading straight from the repository checks what is stored, not the in-memory data.
        assertTrue(plugin.getRepository().load(alex.getUniqueId()).getJobs().containsKey("miner"));
    }

    /**
     * Runs one SQL statement on a connection from the plugin's database and closes both when done.
     */
    private void sql(String statement) throws SQLException {
        try (Connection c = plugin.getDatabase().getConnection(); Statement st = c.createStatement()) {
            st.execute(statement);
        }
    }
}
