package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.entity.Player;

/**
 * Captura a próxima mensagem de chat do jogador para configurar campos que não
 * cabem num slot. O callback é executado na thread do jogador via scheduler.
 */
public class ChatInputManager {

    private final FenvaNiaPlugin plugin;
    private final Map<UUID, Consumer<String>> pending = new ConcurrentHashMap<>();

    public ChatInputManager(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    public void request(Player player, String promptPath, Consumer<String> callback) {
        // Replaces any earlier pending callback for the player.
        pending.put(player.getUniqueId(), callback);
        // Closes the inventory so the next chat message can be typed.
        player.closeInventory();
        plugin.getMessageManager().send(player, promptPath);
        plugin.getMessageManager().send(player, "editor.input-cancel");
    }

    public boolean isWaiting(Player player) {
        return pending.containsKey(player.getUniqueId());
    }

    public void cancel(Player player) {
        pending.remove(player.getUniqueId());
    }

    /** Consome a mensagem e entrega ao callback (na thread do jogador). */
    public boolean submit(Player player, String message) {
        // Removed before any check, so one message ends the wait even when it is "cancel".
        Consumer<String> callback = pending.remove(player.getUniqueId());
        if (callback == null) {
            return false;
        }
        // "cancel" in any case drops the callback without calling it.
        if (message.equalsIgnoreCase("cancel")) {
            plugin.getMessageManager().send(player, "editor.input-cancelled");
            return true;
        }
        // The callback runs later on the player's thread, not on the chat thread.
        plugin.getScheduler().runEntity(player, () -> callback.accept(message));
        return true;
    }
}
