package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.JobTitle;
import com.fenvania.manager.ConfigManager;
import com.fenvania.model.JobDefinition;
import com.fenvania.util.MessageManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/** Puts the short title of the primary job in front of chat lines ({@code chat.format}). */
public class ChatListener implements Listener {

    private final FenvaNiaPlugin plugin;

    public ChatListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /** HIGH and ignoreCancelled, so lines taken by an editor prompt are left alone. */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        ConfigManager config = plugin.getConfigManager();
        // Returning here leaves the format exactly as earlier listeners set it.
        if (!config.isChatEnabled()) {
            return;
        }
        Player player = event.getPlayer();
        // With no primary job there is nothing to show, not even the job-name fallback.
        JobDefinition job = plugin.getJobManager().getPrimaryJob(player);
        // Players without a job keep the plain chat line.
        if (job == null) {
            return;
        }
        // May be null even when a primary job exists; the job name is used then.
        JobTitle title = plugin.getJobManager().getPrimaryTitle(player);
        // One format serves every recipient, so the title is resolved in the default locale (null
        // viewer); without a title the job name stands in, as in the title prefixes.
        String text = title != null ? plugin.getMessageManager().titleShort(null, job, title)
                : plugin.getMessageManager().jobName(null, job);
        // %message% stands for the line's own format, which still holds the name and message
        // arguments; a % in the title is doubled, or setFormat would reject the format.
        event.setFormat(MessageManager.colorize(config.getChatFormat()
                .replace("%title%", text.replace("%", "%%"))
                .replace("%message%", event.getFormat())));
    }
}
