package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;

/** Feeds the AFK filter: moving, chatting, commands and interacting mark the player active. */
public class ActivityListener implements Listener {

    private final FenvaNiaPlugin plugin;

    public ActivityListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    // Cancelled events still count: the player did act, another plugin only refused the result.
    // The tracker is a concurrent map, so the async chat thread may call it too.

    @EventHandler(priority = EventPriority.MONITOR)
    public void onMove(PlayerMoveEvent event) {
        // PlayerMoveEvent also fires when the player only turns their head, so looking around
        // counts as activity.
        active(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onChat(AsyncPlayerChatEvent event) {
        active(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        active(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onInteract(PlayerInteractEvent event) {
        // Clicks on air count too, because cancelled events are not skipped here.
        active(event.getPlayer());
    }

    private void active(Player player) {
        // Called from both the main thread and the async chat thread with only the UUID.
        plugin.getAfkTracker().markActive(player.getUniqueId());
    }
}
