package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;
import com.fenvania.manager.ConfigManager;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * EXPLORE: entering a chunk the player never worked in records it (also for structure ping's
 * skip-explored) and pays one unit, keyed by the world's name.
 */
public class JobExploreListener implements Listener {

    private final FenvaNiaPlugin plugin;
    /** Player -> {start of the current minute window, chunks recorded in it}. */
    private final Map<UUID, long[]> minute = new ConcurrentHashMap<>();

    public JobExploreListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        ConfigManager config = plugin.getConfigManager();
        Location from = event.getFrom();
        Location to = event.getTo();
        // The right shift by 4 turns a block coordinate into a chunk coordinate, e.g. 17 becomes 1
        // and -1 stays -1; a move that stays in one chunk of one world returns here.
        if (!config.isExploreEnabled() || to == null || (from.getWorld() == to.getWorld()
                && from.getBlockX() >> 4 == to.getBlockX() >> 4
                && from.getBlockZ() >> 4 == to.getBlockZ() >> 4)) {
            return;
        }
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // The key format is the one structure ping reads: world:chunkX:chunkZ.
        String key = to.getWorld().getName() + ":" + (to.getBlockX() >> 4) + ":" + (to.getBlockZ() >> 4);
        Set<String> explored = plugin.getJobManager().getData(uuid).getExploredChunks();
        // At the cap nothing more is recorded, so nothing more pays.
        if (explored.contains(key) || explored.size() >= config.getExploreMaxStoredChunks()) {
            return;
        }
        // Chunks over the per-minute limit are neither recorded nor paid, so they can pay later;
        // a limit of 0 means no limit.
        int limit = config.getExploreMaxChunksPerMinute();
        long now = System.currentTimeMillis();
        // The window starts at the player's first new chunk, not at a fixed clock minute.
        long[] window = minute.computeIfAbsent(uuid, id -> new long[]{now, 0});
        // A fixed window: after 60 s the count resets, e.g. a limit of 10 allows 10 chunks between
        // t and t + 60 s.
        if (now - window[0] >= 60_000L) {
            window[0] = now;
            window[1] = 0;
        }
        if (limit > 0 && window[1] >= limit) {
            return;
        }
        // The chunk counts only if this call actually inserted it.
        if (!explored.add(key)) {
            return;
        }
        // Counted only after a successful add, so known or capped chunks do not use up the
        // minute's limit.
        window[1]++;
        // The repository write is blocking JDBC, so it runs off the player's thread.
        plugin.getScheduler().runAsync(() -> plugin.getRepository().addExploredChunk(uuid, key));
        // Gliding scales the payment by the configured elytra multiplier; otherwise the factor is
        // 1.
        double factor = player.isGliding() ? config.getExploreElytraMultiplier() : 1.0;
        plugin.getActionProcessor().process(player, ActionType.EXPLORE,
                to.getWorld().getName().toUpperCase(Locale.ROOT), null, 1, factor);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        // The window is dropped on quit, so a rejoining player starts a fresh minute.
        minute.remove(event.getPlayer().getUniqueId());
    }
}
