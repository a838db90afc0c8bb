package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.manager.ChatInputManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/** Hands the next chat line of a player with an open editor prompt to that prompt. */
public class EditorChatListener implements Listener {

    private final FenvaNiaPlugin plugin;

    public EditorChatListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST, so the line is taken before the chat decoration and other chat plugins see it; the
     * cancelled line is never broadcast. Safe on the async chat thread: the manager keeps a
     * concurrent map and runs the callback on the player's thread.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) {
        ChatInputManager input = plugin.getChatInputManager();
        // Only a waiting player's line is taken; every other line passes through untouched.
        if (input.isWaiting(event.getPlayer())) {
            // Cancelled before submitting, so ChatListener, which ignores cancelled lines, never
            // decorates prompt input.
            event.setCancelled(true);
            input.submit(event.getPlayer(), event.getMessage());
        }
    }
}
