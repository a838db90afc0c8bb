/*
 * Opens the storage backend chosen by the storage.type setting, then creates the schema and adds
 * newer columns on every connect. connect() must run before getConnection(), because it sets the
 * mode flag and either the shared SQLite connection or the Hikari pool. createTables() and
 * migrate() borrow connections through getConnection() like any other caller. Callers close each
 * connection after use: for MySQL this returns it to the pool, while for SQLite a proxy turns
 * close() into releasing the lock taken in getConnection(). disconnect() closes whichever backend
 * was opened.
 */
package com.fenvania.storage;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.libs.hikari.HikariConfig;
import com.fenvania.libs.hikari.HikariDataSource;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * Thin JDBC wrapper around SQLite (default) or MySQL.
 *
 * <p>SQLite goes through a single shared connection guarded by a reentrant lock, serializing all
 * access. MySQL goes through a HikariCP pool with a connection per operation.
 */
public class Database {

    private final FenvaNiaPlugin plugin;
    /**
     * Set only in connect(); until then it stays false, so getConnection() takes the SQLite path.
     */
    private boolean mysql;
    /**
     * Opened in connectSqlite() and left null in MySQL mode; every SQLite caller shares it, and
     * only disconnect() closes it.
     */
    private Connection sqliteConnection;
    /**
     * Held from getConnection() until the returned proxy is closed. Because it is reentrant, a
     * thread that already holds a connection can take another without deadlocking, but each one
     * needs its own close() before other threads can proceed.
     */
    private final ReentrantLock sqliteLock = new ReentrantLock();
    /**
     * Stays null in SQLite mode; disconnect() checks for that.
     */
    private HikariDataSource hikari;

    public Database(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean isMysql() {
        return mysql;
    }

    public void connect() {
        // Any value other than "mysql", in any letter case, selects SQLite, including a missing
        // key, which defaults to "sqlite".
        mysql = "mysql".equalsIgnoreCase(plugin.getConfig().getString("storage.type", "sqlite"));
        try {
            if (mysql) {
                connectMysql();
            } else {
                connectSqlite();
            }
            // Tables are created before migrate() so that its ALTER TABLE statements find
            // job_meta. Both steps tolerate existing objects, so they can run on every startup.
            createTables();
            migrate();
        } catch (SQLException | ClassNotFoundException e) {
            // The error is logged and not rethrown, so connect() returns normally even when the
            // backend could not be opened.
            plugin.getLogger().log(Level.SEVERE, "Database connection failed!", e);
        }
    }

    private void connectSqlite() throws ClassNotFoundException, SQLException {
        // Loads and registers the SQLite driver with DriverManager; if the library is absent, the
        // ClassNotFoundException is handled in connect().
        Class.forName("org.sqlite.JDBC");
        // The file name is resolved inside the plugin's data folder, so with the defaults the path
        // is the data folder plus local.db.
        File file = new File(plugin.getDataFolder(), plugin.getConfig().getString("storage.filename", "local.db"));
        sqliteConnection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
    }

    private void connectMysql() {
        String host = plugin.getConfig().getString("storage.mysql.host", "localhost");
        int port = plugin.getConfig().getInt("storage.mysql.port", 3306);
        String database = plugin.getConfig().getString("storage.mysql.database", "fenvania");
        String user = plugin.getConfig().getString("storage.mysql.user", "root");
        String password = plugin.getConfig().getString("storage.mysql.password", "");
        boolean ssl = plugin.getConfig().getBoolean("storage.mysql.ssl", false);
        int poolSize = plugin.getConfig().getInt("storage.mysql.pool-size", 10);

        String url = "jdbc:mysql://" + host + ":" + port + "/" + database
                + "?useSSL=" + ssl + "&useUnicode=true&characterEncoding=utf8&autoReconnect=true";

        HikariConfig config = new HikariConfig();
        config.setJdbcUrl(url);
        config.setUsername(user);
        config.setPassword(password);
        // Caps the number of concurrently open connections; the default is 10.
        config.setMaximumPoolSize(poolSize);
        config.setPoolName("FenvaNia-MySQL");
        // These driver properties enable prepared-statement caching for up to 250 statements, each
        // with SQL of up to 2048 characters.
        config.addDataSourceProperty("cachePrepStmts", "true");
        config.addDataSourceProperty("prepStmtCacheSize", "250");
        config.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");
        // Building the data source from the config starts the pool here rather than on first use.
        hikari = new HikariDataSource(config);
    }

    /**
     * Hands out a connection to use inside a try-with-resources block. SQLite gets the shared
     * connection wrapped so that its close() does not close it but releases the lock instead.
     */
    public Connection getConnection() {
        if (mysql) {
            try {
                // Each call takes its own pooled connection; closing it returns it to the pool.
                return hikari.getConnection();
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "Could not obtain a MySQL connection from the pool", e);
                // The exception is logged first, then rethrown unchecked, so callers in
                // try-with-resources do not have to declare SQLException for this call.
                throw new RuntimeException(e);
            }
        }
        // Blocks until no other thread holds the shared connection. The lock is released only when
        // the caller closes the returned proxy, so a caller that never closes it leaves every
        // other thread waiting here.
        sqliteLock.lock();
        return nonClosing(sqliteConnection, sqliteLock);
    }

    /**
     * Returns a Connection proxy over the shared connection. close() releases the lock once and
     * never closes the real connection; every other call is forwarded to it.
     */
    private static Connection nonClosing(Connection real, ReentrantLock lock) {
        // Each proxy has its own flag. This stops a second close() on the same proxy from
        // unlocking again, which would drop another hold of the same thread or throw if the thread
        // no longer holds the lock.
        AtomicBoolean closed = new AtomicBoolean();
        return (Connection) Proxy.newProxyInstance(
                Connection.class.getClassLoader(),
                new Class<?>[]{Connection.class},
                (proxy, method, args) -> {
                    if ("close".equals(method.getName())) {
                        // compareAndSet lets only the first close() unlock, even if close() is
                        // called repeatedly.
                        if (closed.compareAndSet(false, true)) {
                            lock.unlock();
                        }
                        // close() returns void, so the handler returns null.
                        return null;
                    }
                    // After close() the proxy reports itself closed although the real connection
                    // stays open; before that, isClosed() is answered by the real connection.
                    if ("isClosed".equals(method.getName()) && closed.get()) {
                        return true;
                    }
                    try {
                        return method.invoke(real, args);
                    } catch (InvocationTargetException e) {
                        // Unwraps the reflective wrapper so that callers see the original
                        // SQLException instead of an UndeclaredThrowableException.
                        throw e.getCause();
                    }
                });
    }

    private void createTables() throws SQLException {
        // Resources close in reverse order: the statement first, then the proxy, which releases
        // the SQLite lock.
        try (Connection c = getConnection(); Statement s = c.createStatement()) {
            if (mysql) {
                createMysqlTables(s);
            } else {
                createSqliteTables(s);
            }
        }
    }

    /**
     * SQLite variant. It uses TEXT, INTEGER and REAL, with flags stored as INTEGER 0 or 1. The
     * composite primary keys keep one row per player and job, quest, chunk, perk or action.
     */
    private void createSqliteTables(Statement s) throws SQLException {
        s.execute("""
            CREATE TABLE IF NOT EXISTS job_players (
                uuid TEXT NOT NULL,
                job_id TEXT NOT NULL,
                level INTEGER NOT NULL DEFAULT 1,
                xp REAL NOT NULL DEFAULT 0,
                prestige INTEGER NOT NULL DEFAULT 0,
                PRIMARY KEY (uuid, job_id)
            )
        """);
        s.execute("""
            CREATE TABLE IF NOT EXISTS job_meta (
                uuid TEXT PRIMARY KEY,
                name TEXT,
                last_job_change INTEGER NOT NULL DEFAULT 0,
                notify_enabled INTEGER NOT NULL DEFAULT 1
            )
        """);
        // Same columns and key as job_players.
        s.execute("""
            CREATE TABLE IF NOT EXISTS job_archive (
                uuid TEXT NOT NULL,
                job_id TEXT NOT NULL,
                level INTEGER NOT NULL DEFAULT 1,
                xp REAL NOT NULL DEFAULT 0,
                prestige INTEGER NOT NULL DEFAULT 0,
                PRIMARY KEY (uuid, job_id)
            )
        """);
        s.execute("""
            CREATE TABLE IF NOT EXISTS job_quests (
                uuid TEXT NOT NULL,
                quest_id TEXT NOT NULL,
                required INTEGER NOT NULL DEFAULT 0,
                progress INTEGER NOT NULL DEFAULT 0,
                claimed INTEGER NOT NULL DEFAULT 0,
                PRIMARY KEY (uuid, quest_id)
            )
        """);
        s.execute("""
            CREATE TABLE IF NOT EXISTS job_explored (
                uuid TEXT NOT NULL,
                chunk_key TEXT NOT NULL,
                PRIMARY KEY (uuid, chunk_key)
            )
        """);
        // Keyed by block position, so at most one row per world and coordinates.
        s.execute("""
            CREATE TABLE IF NOT EXISTS job_signs (
                world TEXT NOT NULL,
                x INTEGER NOT NULL,
                y INTEGER NOT NULL,
                z INTEGER NOT NULL,
                sign_type TEXT NOT NULL,
                job_id TEXT,
                position INTEGER NOT NULL DEFAULT 1,
                PRIMARY KEY (world, x, y, z)
            )
        """);
        s.execute("""
            CREATE TABLE IF NOT EXISTS job_perks (
                uuid TEXT NOT NULL,
                job_id TEXT NOT NULL,
                perk_id TEXT NOT NULL,
                level INTEGER NOT NULL DEFAULT 0,
                PRIMARY KEY (uuid, job_id, perk_id)
            )
        """);
        s.execute("""
            CREATE TABLE IF NOT EXISTS job_stats (
                uuid TEXT NOT NULL,
                job_id TEXT NOT NULL,
                total_earned REAL NOT NULL DEFAULT 0,
                total_xp REAL NOT NULL DEFAULT 0,
                actions INTEGER NOT NULL DEFAULT 0,
                seconds INTEGER NOT NULL DEFAULT 0,
                daily_earned REAL NOT NULL DEFAULT 0,
                daily_day INTEGER NOT NULL DEFAULT 0,
                PRIMARY KEY (uuid, job_id)
            )
        """);
        s.execute("""
            CREATE TABLE IF NOT EXISTS job_action_stats (
                uuid TEXT NOT NULL,
                job_id TEXT NOT NULL,
                action_key TEXT NOT NULL,
                amount INTEGER NOT NULL DEFAULT 0,
                PRIMARY KEY (uuid, job_id, action_key)
            )
        """);
        // A single name-to-number store, with one row per name.
        s.execute("""
            CREATE TABLE IF NOT EXISTS job_values (
                name TEXT PRIMARY KEY,
                value REAL NOT NULL DEFAULT 0
            )
        """);
        s.execute("""
            CREATE TABLE IF NOT EXISTS job_group_goals (
                group_id TEXT NOT NULL,
                goal_id TEXT NOT NULL,
                period INTEGER NOT NULL DEFAULT 0,
                progress INTEGER NOT NULL DEFAULT 0,
                completed INTEGER NOT NULL DEFAULT 0,
                PRIMARY KEY (group_id, goal_id)
            )
        """);
    }

    /**
     * MySQL variant with the same tables, columns and keys. uuid is VARCHAR(36), which fits the
     * hyphenated UUID text form. Flags use TINYINT(1), and counters and times use BIGINT.
     */
    private void createMysqlTables(Statement s) throws SQLException {
        s.execute("""
            CREATE TABLE IF NOT EXISTS job_players (
                uuid VARCHAR(36) NOT NULL,
                job_id VARCHAR(32) NOT NULL,
                level INT NOT NULL DEFAULT 1,
                xp DOUBLE NOT NULL DEFAULT 0,
                prestige INT NOT NULL DEFAULT 0,
                PRIMARY KEY (uuid, job_id)
            )
        """);
        s.execute("""
            CREATE TABLE IF NOT EXISTS job_meta (
                uuid VARCHAR(36) PRIMARY KEY,
                name VARCHAR(32),
                last_job_change BIGINT NOT NULL DEFAULT 0,
                notify_enabled TINYINT(1) NOT NULL DEFAULT 1
            )
        """);
        s.execute("""
            CREATE TABLE IF NOT EXISTS job_archive (
                uuid VARCHAR(36) NOT NULL,
                job_id VARCHAR(32) NOT NULL,
                level INT NOT NULL DEFAULT 1,
                xp DOUBLE NOT NULL DEFAULT 0,
                prestige INT NOT NULL DEFAULT 0,
                PRIMARY KEY (uuid, job_id)
            )
        """);
        s.execute("""
            CREATE TABLE IF NOT EXISTS job_quests (
                uuid VARCHAR(36) NOT NULL,
                quest_id VARCHAR(48) NOT NULL,
                required INT NOT NULL DEFAULT 0,
                progress INT NOT NULL DEFAULT 0,
                claimed TINYINT(1) NOT NULL DEFAULT 0,
                PRIMARY KEY (uuid, quest_id)
            )
        """);
        s.execute("""
            CREATE TABLE IF NOT EXISTS job_explored (
                uuid VARCHAR(36) NOT NULL,
                chunk_key VARCHAR(64) NOT NULL,
                PRIMARY KEY (uuid, chunk_key)
            )
        """);
        s.execute("""
            CREATE TABLE IF NOT EXISTS job_signs (
                world VARCHAR(64) NOT NULL,
                x INT NOT NULL,
                y INT NOT NULL,
                z INT NOT NULL,
                sign_type VARCHAR(16) NOT NULL,
                job_id VARCHAR(32),
                position INT NOT NULL DEFAULT 1,
                PRIMARY KEY (world, x, y, z)
            )
        """);
        s.execute("""
            CREATE TABLE IF NOT EXISTS job_perks (
                uuid VARCHAR(36) NOT NULL,
                job_id VARCHAR(32) NOT NULL,
                perk_id VARCHAR(48) NOT NULL,
                level INT NOT NULL DEFAULT 0,
                PRIMARY KEY (uuid, job_id, perk_id)
            )
        """);
        s.execute("""
            CREATE TABLE IF NOT EXISTS job_stats (
                uuid VARCHAR(36) NOT NULL,
                job_id VARCHAR(32) NOT NULL,
                total_earned DOUBLE NOT NULL DEFAULT 0,
                total_xp DOUBLE NOT NULL DEFAULT 0,
                actions BIGINT NOT NULL DEFAULT 0,
                seconds BIGINT NOT NULL DEFAULT 0,
                daily_earned DOUBLE NOT NULL DEFAULT 0,
                daily_day BIGINT NOT NULL DEFAULT 0,
                PRIMARY KEY (uuid, job_id)
            )
        """);
        s.execute("""
            CREATE TABLE IF NOT EXISTS job_action_stats (
                uuid VARCHAR(36) NOT NULL,
                job_id VARCHAR(32) NOT NULL,
                action_key VARCHAR(80) NOT NULL,
                amount BIGINT NOT NULL DEFAULT 0,
                PRIMARY KEY (uuid, job_id, action_key)
            )
        """);
        s.execute("""
            CREATE TABLE IF NOT EXISTS job_values (
                name VARCHAR(64) PRIMARY KEY,
                value DOUBLE NOT NULL DEFAULT 0
            )
        """);
        s.execute("""
            CREATE TABLE IF NOT EXISTS job_group_goals (
                group_id VARCHAR(64) NOT NULL,
                goal_id VARCHAR(48) NOT NULL,
                period BIGINT NOT NULL DEFAULT 0,
                progress BIGINT NOT NULL DEFAULT 0,
                completed TINYINT(1) NOT NULL DEFAULT 0,
                PRIMARY KEY (group_id, goal_id)
            )
        """);
    }

    /** Adds the newer job_meta columns. Failures mean "already there". */
    private void migrate() {
        // Both lists add the same five columns in the same order and differ only in their SQL
        // types.
        List<String> statements = mysql
                ? List.of("ALTER TABLE job_meta ADD COLUMN locale VARCHAR(8)",
                "ALTER TABLE job_meta ADD COLUMN quest_day BIGINT NOT NULL DEFAULT 0",
                "ALTER TABLE job_meta ADD COLUMN income_window_start BIGINT NOT NULL DEFAULT 0",
                "ALTER TABLE job_meta ADD COLUMN income_in_window DOUBLE NOT NULL DEFAULT 0",
                "ALTER TABLE job_meta ADD COLUMN quest_week BIGINT NOT NULL DEFAULT 0")
                : List.of("ALTER TABLE job_meta ADD COLUMN locale TEXT",
                "ALTER TABLE job_meta ADD COLUMN quest_day INTEGER NOT NULL DEFAULT 0",
                "ALTER TABLE job_meta ADD COLUMN income_window_start INTEGER NOT NULL DEFAULT 0",
                "ALTER TABLE job_meta ADD COLUMN income_in_window REAL NOT NULL DEFAULT 0",
                "ALTER TABLE job_meta ADD COLUMN quest_week INTEGER NOT NULL DEFAULT 0");
        // One statement is reused for every ALTER, and the inner catch lets the remaining ALTERs
        // run when one fails. Any SQLException at that point is treated as an existing column.
        try (Connection c = getConnection(); Statement s = c.createStatement()) {
            for (String sql : statements) {
                try {
                    s.execute(sql);
                } catch (SQLException ignore) {
                    // Column exists already
                }
            }
        } catch (SQLException e) {
            // Only a failure to get the connection or to create the statement reaches this
            // handler.
            plugin.getLogger().log(Level.WARNING, "Schema migration failed", e);
        }
    }

    public void disconnect() {
        try {
            // Closes the real connection directly rather than through a proxy, so the SQLite lock
            // is not taken. The null check covers MySQL mode and a failed connect.
            if (sqliteConnection != null && !sqliteConnection.isClosed()) {
                sqliteConnection.close();
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Error while closing the database", e);
        }
        // The null check covers SQLite mode and the case where the pool was never built.
        if (hikari != null && !hikari.isClosed()) {
            hikari.close();
        }
    }

}
