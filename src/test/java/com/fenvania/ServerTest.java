package com.fenvania;

import java.io.File;
import java.nio.file.Path;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;
import standin.plugins.StandIns;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Starts the real plugin on the stand-in server with the Vault stand-in, in a fresh server folder. */
public abstract class ServerTest {

    @TempDir
    protected Path folder;
    protected StandInServer server;
    protected FenvaNiaPlugin plugin;

    /** Optional plugins a test class wants present before the plugin loads. */
    protected String[] standIns() {
        return new String[]{"Vault"};
    }

    @BeforeEach
    void startServer() {
        // A restart calls this again on the same temp folder, so files and stored data written by
        // the first run are still there for the second.
        server = StandInServer.start(folder.toFile());
        for (String name : standIns()) {
            StandIns.enable(server, name);
        }
        // Runs before the plugin loads, on every start including restarts, so whatever it writes
        // is what the plugin reads at startup.
        prepare(new File(folder.toFile(), "plugins/FenvaNia"));
        plugin = (FenvaNiaPlugin) server.loadPlugin(null);
        assertTrue(plugin.isEnabled(), "plugin enabled");
        // Two ticks let tasks the plugin scheduled while enabling run before the test body starts.
        server.tick(2);
    }

    /** Runs before the plugin loads; a test may write files into the plugin's data folder here. */
    protected void prepare(File dataFolder) {
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Keeps the folder, so config, SQLite data and signs carry over into the new server and plugin
     * instance.
     */
    protected void restart() {
        server.stop();
        startServer();
    }

    /** Runs a player's command line (without '/') and returns every message the player received for it. */
    protected String run(StandInPlayer player, String line) {
        player.clearMessages();
        server.command(player, line);
        server.tick(1);
        return String.join("\n", player.messages());
    }

    protected String console(String line) {
        // Cleared first, so the reply holds only what this command line produced.
        server.console().messages().clear();
        server.command(server.getConsoleSender(), line);
        server.tick(1);
        return String.join("\n", server.console().messages());
    }

    /** A message without its colour codes. */
    protected static String plain(String text) {
        // Drops each section sign together with the one character after it, e.g. "§aHi §lthere"
        // becomes "Hi there".
        return text.replaceAll("§.", "");
    }

    /** Sets path/value pairs in config.yml and runs {@code fenvania admin reload}. */
    protected void config(Object... pathValues) {
        // Arguments must come in path/value pairs with a String at every even index. An odd count
        // fails on the last index. A null value removes the path in Bukkit config.
        for (int i = 0; i < pathValues.length; i += 2) {
            plugin.getConfig().set((String) pathValues[i], pathValues[i + 1]);
        }
        // Saved before the reload, or the reload would read the old file back.
        plugin.saveConfig();
        console("fenvania admin reload");
        server.tick(1);
    }

    protected double balance(Player player) {
        return StandIns.vault(server).getBalance(player);
    }
}
