/*
 * Checks that player data survives a restart on a MySQL-compatible database and that a Jobs Reborn
 * SQLite file can be imported. For the MySQL test, `prepare` writes a rewritten copy of the
 * bundled config.yml into the data folder before the plugin loads, but only once useMysql is set.
 * So the first start from startServer uses the default storage, and the test's own restart brings
 * the plugin up on MySQL. The import test builds a minimal Jobs Reborn schema through SQLite JDBC,
 * runs the import command, and compares stored and live data.
 */
package com.fenvania;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

import com.fenvania.api.ActionType;
import com.fenvania.model.PlayerJobData;
import com.fenvania.storage.PlayerJobRepository;
import org.bukkit.Material;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** MySQL storage (on the MariaDB that .ci/run starts; FENVANIA_TEST_MYSQL=host:port/database) and the Jobs Reborn import. */
class StorageTest extends ServerTest {

    /**
     * Expected as host:port/database; when the variable is unset it is null and the MySQL test is
     * skipped.
     */
    private static final String MYSQL = System.getenv("FENVANIA_TEST_MYSQL");
    private boolean useMysql;

    @Override
    protected void prepare(File dataFolder) {
        // Every first start in this class takes this branch and keeps the plugin's default config.
        if (!useMysql) {
            return;
        }
        // For a:3307/jobs, host is a, port is 3307 and database is jobs; a value lacking ':' or
        // '/' makes these substring calls throw.
        String host = MYSQL.substring(0, MYSQL.indexOf(':'));
        String port = MYSQL.substring(MYSQL.indexOf(':') + 1, MYSQL.indexOf('/'));
        String database = MYSQL.substring(MYSQL.indexOf('/') + 1);
        try (var in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            // Each replaceFirst matches one exact default line of the bundled config.yml; if that
            // line differs, the setting keeps its default.
            String config = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replaceFirst("type: sqlite", "type: mysql")
                    .replaceFirst("host: localhost", "host: " + host)
                    .replaceFirst("port: 3306", "port: " + port)
                    .replaceFirst("database: fenvania", "database: " + database)
                    .replaceFirst("user: root", "user: fenvania")
                    .replaceFirst("password: \"\"", "password: fenvania");
            // The plugin has not loaded yet, so its data folder may not exist.
            dataFolder.mkdirs();
            Files.writeString(new File(dataFolder, "config.yml").toPath(), config);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void mysqlKeepsPlayerDataAcrossRestart() throws SQLException {
        Assumptions.assumeTrue(MYSQL != null, "FENVANIA_TEST_MYSQL not set");
        // Dropping and recreating the database keeps rows from earlier runs from satisfying the
        // assertions after the restart.
        try (Connection c = DriverManager.getConnection("jdbc:mysql://" + MYSQL, "fenvania", "fenvania");
             Statement st = c.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS " + MYSQL.substring(MYSQL.indexOf('/') + 1));
            st.execute("CREATE DATABASE " + MYSQL.substring(MYSQL.indexOf('/') + 1));
        }
        useMysql = true;
        // Stops the server started on default storage and starts again, now with prepare writing
        // the MySQL settings.
        restart();
        assertTrue(plugin.getDatabase().isMysql());

        StandInPlayer alex = server.join("Alex");
        run(alex, "fenvania join miner");
        console("fenvania admin set Alex miner 7");
        com.fenvania.api.FenvaNiaProvider.get().processAction(alex, ActionType.BREAK, "STONE", null, 1);
        PlayerJobData data = plugin.getJobManager().getData(alex.getUniqueId());
        data.setPerkLevel("miner", "wealth", 1);
        // A minute of ticks at 20 per second; the later assertion only needs at least one quest to
        // have been given out by then.
        server.tick(20 * 60);
        int quests = data.getQuests().size();
        assertTrue(quests > 0);
        server.world("world").getBlockAt(5, 64, 5).setType(Material.OAK_SIGN);
        plugin.getSignManager().create(server.world("world").getBlockAt(5, 64, 5), "join", "miner", 0);
        // Nothing here saves directly; the quit and the restart are what must persist level,
        // earnings, perk, quests and the sign.
        server.quit("Alex");
        server.tick(2);

        restart();
        alex = server.join("Alex");
        server.tick(2);
        data = plugin.getJobManager().getData(alex.getUniqueId());
        assertEquals(7, data.getProgress("miner").getLevel());
        assertTrue(data.getStats("miner").getTotalEarned() > 0);
        assertEquals(1, data.getPerkLevel("miner", "wealth"));
        assertEquals(quests, data.getQuests().size());
        assertNotNull(plugin.getSignManager().get(server.world("world").getBlockAt(5, 64, 5).getLocation()));
        // Read through the repository, so this checks the stored top list rather than the joined
        // player's in-memory data.
        PlayerJobRepository.TopEntry top = plugin.getRepository().getTop("miner", 10).get(0);
        assertEquals("Alex", top.name());
        assertEquals(7, top.level());
        assertTrue(server.errors().isEmpty(), () -> server.errors().toString());
    }

    @Test
    void importsJobsRebornSqliteFile() throws SQLException {
        // Placed under the server's plugins folder, where the import command reads the Jobs Reborn
        // database.
        File source = new File(folder.toFile(), "plugins/Jobs/jobs.sqlite.db");
        source.getParentFile().mkdirs();
        UUID uuid = UUID.randomUUID();
        // Alex is online with farmer progress newer than his stored copy.
        StandInPlayer alex = server.join("Alex");
        // Level 2 is saved and level 5 is then set only in memory, so the stored copy is older
        // than the live one.
        console("fenvania admin set Alex farmer 2");
        plugin.getJobManager().saveAll();
        console("fenvania admin set Alex farmer 5");
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + source);
             Statement st = c.createStatement()) {
            st.execute("CREATE TABLE jobs_users (id INTEGER, player_uuid TEXT, username TEXT)");
            st.execute("CREATE TABLE jobs_jobNames (id INTEGER, name TEXT)");
            st.execute("CREATE TABLE jobs_jobs (userid INTEGER, jobid INTEGER, level INTEGER, experience REAL)");
            st.execute("INSERT INTO jobs_users VALUES (1, '" + uuid + "', 'Steve')");
            st.execute("INSERT INTO jobs_jobNames VALUES (1, 'Miner'), (2, 'Brewer')");
            st.execute("INSERT INTO jobs_users VALUES (2, '" + alex.getUniqueId() + "', 'Alex')");
            // Steve, offline under a random UUID, has Miner 12 with 30.5 XP and Brewer 3; Alex has
            // Miner 20. Brewer has no job here, so the reply must name it and Steve gets no brewer
            // job.
            st.execute("INSERT INTO jobs_jobs VALUES (1, 1, 12, 30.5), (1, 2, 3, 1), (2, 1, 20, 0)");
        }
        String reply = console("fenvania admin import jobsreborn");
        server.tick(2);
        // Messages the import sends on later ticks are added to its immediate reply.
        reply += String.join("\n", server.console().messages());
        assertTrue(reply.contains("Brewer"), reply);

        // Steve is offline, so his imported data is read straight from the repository.
        PlayerJobData data = plugin.getRepository().load(uuid);
        assertEquals(12, data.getProgress("miner").getLevel());
        assertEquals(30.5, data.getProgress("miner").getXp(), 1e-9);
        assertFalse(data.hasJob("brewer"));
        // Alex is online: his live data gains Miner 20 from the file and keeps farmer level 5
        // rather than the saved level 2.
        PlayerJobData live = plugin.getJobManager().getData(alex.getUniqueId());
        assertEquals(20, live.getProgress("miner").getLevel());
        assertEquals(5, live.getProgress("farmer").getLevel());
    }
}
