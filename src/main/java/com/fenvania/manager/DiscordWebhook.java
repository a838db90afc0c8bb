package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.logging.Level;
import java.util.regex.Pattern;

/**
 * Posts level milestones, prestiges and contest winners to a Discord webhook ({@code discord.*}).
 */
public class DiscordWebhook {

    /** Legacy colour and format codes, with either prefix, as they may appear in job names. */
    private static final Pattern COLOR_CODES = Pattern.compile("[&\u00a7][0-9a-fk-orx]", Pattern.CASE_INSENSITIVE);

    private final FenvaNiaPlugin plugin;
    /**
     * One client serves every post from the async tasks. Connecting is capped at 10 seconds.
     */
    private final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    public DiscordWebhook(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Called for every level gained; only the configured milestone levels are posted. */
    public void level(String playerName, String jobName, int level) {
        FeatureSettings.Discord discord = plugin.getConfigManager().features().discord();
        // The level must be listed exactly. With milestones 10 and 50, reaching 50 posts but
        // reaching 51 does not.
        if (!discord.milestoneLevels().contains(level)) {
            return;
        }
        // Only the job name loses its colour codes; the player name goes in as given.
        post(discord, discord.levelMessage()
                .replace("%player%", playerName)
                .replace("%level%", String.valueOf(level))
                .replace("%job%", strip(jobName)));
    }

    /** Called with the new prestige tier. */
    public void prestige(String playerName, String jobName, int prestige) {
        FeatureSettings.Discord discord = plugin.getConfigManager().features().discord();
        if (!discord.onPrestige()) {
            return;
        }
        post(discord, discord.prestigeMessage()
                .replace("%player%", playerName)
                .replace("%prestige%", String.valueOf(prestige))
                .replace("%job%", strip(jobName)));
    }

    /** Called when a contest ends with at least one participant; the job is "*" for all jobs. */
    public void contest(String jobName, String winnerName) {
        FeatureSettings.Discord discord = plugin.getConfigManager().features().discord();
        if (!discord.onContest()) {
            return;
        }
        post(discord, discord.contestMessage()
                .replace("%player%", winnerName)
                .replace("%job%", strip(jobName)));
    }

    private static String strip(String text) {
        // Null reads as empty. "&6Miner" and "§6Miner" both become "Miner".
        return text == null ? "" : COLOR_CODES.matcher(text).replaceAll("");
    }

    private void post(FeatureSettings.Discord discord, String content) {
        String url = discord.webhookUrl();
        // The master switch and the URL are checked here, so both this switch and each event's own
        // toggle must be on.
        if (!discord.enabled() || url == null || url.isBlank()) {
            return;
        }
        // The JSON body is built before the hop, and Gson escapes quotes and newlines in the
        // content.
        JsonObject body = new JsonObject();
        body.addProperty("username", discord.username());
        body.addProperty("content", content);
        // The callers run on entity and global threads, so the request itself goes off-thread.
        plugin.getScheduler().runAsync(() -> {
            try {
                // A malformed URL throws inside the task and is logged by the catch below, not by
                // the caller.
                HttpRequest request = HttpRequest.newBuilder(URI.create(url.trim()))
                        .timeout(Duration.ofSeconds(10))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                        .build();
                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                // Any non-2xx status is only logged, with no retry.
                if (response.statusCode() / 100 != 2) {
                    plugin.getLogger().warning("Discord webhook answered HTTP " + response.statusCode());
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of logging.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Could not post to the Discord webhook", e);
            }
        });
    }
}
