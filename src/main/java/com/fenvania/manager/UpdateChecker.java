package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.libs.updaterapi.AutoUpdater;
import com.fenvania.libs.updaterapi.UpdateNotifier;
import com.fenvania.libs.updaterapi.UpdateVersion;
import com.fenvania.libs.updaterapi.UpdaterAPI;
import com.fenvania.libs.updaterapi.provider.ModrinthProvider;

import java.time.Duration;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Checks Modrinth for new FenvaNia releases through libs.UpdaterAPI.
 *
 * <p>The console and online admins are told about a new version, and {@code auto-download}
 * additionally stages the new jar in the server's update folder.
 */
public class UpdateChecker {
    private static final String MODRINTH_ID = "Nb4YI7u5";

    private final FenvaNiaPlugin plugin;
    private UpdateNotifier notifier;

    /** The newest release that was found, or {@code null} if none was found yet. */
    private volatile String latest;
    /** Whether the jar was staged in the update folder. */
    private volatile boolean downloaded;

    public UpdateChecker(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Starts the periodic check unless {@code updates.check} is turned off. */
    public void start() {
        FileConfiguration config = plugin.getConfig();
        if (!config.getBoolean("updates.check", true)) {
            return;
        }
        String current = plugin.getDescription().getVersion();
        String userAgent = "FenvaNiaDev/FenvaNia/" + current;
        // Versions ending in -RELEASE accept only releases; any other version also accepts betas.
        Set<String> acceptedTypes = current.toUpperCase(Locale.ROOT).endsWith("-RELEASE")
                ? Set.of("release") : Set.of("release", "beta");

        UpdaterAPI api = UpdaterAPI.builder(current, userAgent)
                .detectMinecraftVersion()
                .acceptedTypes(acceptedTypes)
                .logger(plugin.getLogger())
                .addProvider(new ModrinthProvider(MODRINTH_ID, userAgent))
                .build();

        boolean staging = config.getBoolean("updates.auto-download", false);
        AutoUpdater updater = new AutoUpdater(api, userAgent);
        notifier = UpdateNotifier.builder(api)
                .executor(plugin.getScheduler()::runAsync)
                .interval(Duration.ofHours(Math.max(1, config.getLong("updates.check-interval-hours", 6))))
                .initialDelay(Duration.ofSeconds(30))
                .onUpdate(version -> announce(version, staging, updater))
                .build();
        // Polls the notifier every 1200 ticks, starting after 600 ticks.
        plugin.getScheduler().runGlobalTimer(notifier::tick, 600L, 1200L);
    }

    private void announce(UpdateVersion version, boolean staging, AutoUpdater updater) {
        latest = version.versionNumber();
        plugin.getLogger().warning("FenvaNia " + latest + " is available (running "
                + plugin.getDescription().getVersion() + "): https://modrinth.com/plugin/fenvania");
        if (staging) {
            AutoUpdater.Result result = updater.stage(version, plugin.getPluginFile(),
                    Bukkit.getUpdateFolderFile());
            updater.logResult(result, plugin.getLogger(), "FenvaNia");
            // Both a fresh and an earlier download count as staged, so admins see the "downloaded"
            // message either way.
            downloaded = result.status() == AutoUpdater.Status.STAGED
                    || result.status() == AutoUpdater.Status.ALREADY_STAGED;
        }
        for (Player online : Bukkit.getOnlinePlayers()) {
            // Each player is notified on their own entity thread. notify itself filters out
            // players who are not admins.
            plugin.getScheduler().runEntity(online, () -> notify(online));
        }
    }

    /** Tells a player with {@code jobs.admin} that a new release exists. Silent otherwise. */
    public void notify(Player player) {
        if (latest == null || !player.hasPermission("jobs.admin")
                || !plugin.getConfig().getBoolean("updates.notify-admins", true)) {
            return;
        }
        plugin.getMessageManager().send(player,
                downloaded ? "update.downloaded" : "update.available",
                "version", latest,
                "current", plugin.getDescription().getVersion());
    }
}
