package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.manager.UpdateChecker;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/** Loads a player's state on join and saves and drops it on quit. */
public class PlayerSessionListener implements Listener {

    private final FenvaNiaPlugin plugin;
    /** Saves still running per player, so a quick relog does not load rows older than the save. */
    private final Map<UUID, CompletableFuture<Void>> saving = new ConcurrentHashMap<>();

    public PlayerSessionListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /** LOWEST, so other plugins' join handlers already find the data loaded. */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // The same bring-up onEnable does for players already online.
        plugin.getAfkTracker().markActive(uuid);
        // On a quit followed by a rejoin while the save still runs, the join thread waits here so
        // the load reads the saved rows.
        CompletableFuture<Void> pending = saving.get(uuid);
        if (pending != null) {
            pending.join();
        }
        plugin.getJobManager().loadPlayer(uuid, player.getName());
        // The quest and permission refresh touch the player, so they run on the player's entity
        // thread after the load.
        plugin.getScheduler().runEntity(player, () -> {
            // Does nothing while quests are off.
            plugin.getQuestManager().refreshIfNeeded(player);
            plugin.getPerkManager().refreshPermissions(player);
        });
        // The checker is created after the listeners are registered, so it can still be missing.
        UpdateChecker checker = plugin.getUpdateChecker();
        if (checker != null) {
            checker.notify(player);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // These per-session caches are dropped without being saved.
        plugin.getAfkTracker().forget(uuid);
        plugin.getBalanceManager().forget(uuid);
        plugin.getStructurePingManager().forget(uuid);
        plugin.getPayoutNotifier().forget(uuid);
        plugin.getChatInputManager().cancel(player);
        plugin.getTravelListener().forget(uuid);
        // The future is registered before the task is scheduled, so a join that arrives at once
        // already finds it.
        CompletableFuture<Void> done = new CompletableFuture<>();
        saving.put(uuid, done);
        // Saving is blocking JDBC, so it runs off the main thread (inline once the plugin is
        // disabled).
        plugin.getScheduler().runAsync(() -> {
            try {
                plugin.getJobManager().unloadPlayer(uuid);
            } finally {
                // remove(uuid, done) leaves a later quit's future in place. Completing in finally
                // frees a waiting join even if the save throws.
                saving.remove(uuid, done);
                done.complete(null);
            }
        });
    }
}
