package com.fenvania.util;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.Job;
import com.fenvania.api.JobTitle;
import com.fenvania.model.JobDefinition;
import com.fenvania.model.PerkDefinition;
import com.fenvania.model.PlayerJobData;
import com.fenvania.model.Quest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class MessageManager {

    /** Locales shipped with the plugin; each of these files is created as-is when missing. */
    private static final String[] BUNDLED_LOCALES = {"en", "de"};

    /** Single-file messages name; adopted as the {@code legacy} locale when present. */
    private static final String LEGACY_FILE = "messages.yml";

    private final FenvaNiaPlugin plugin;
    private final Map<String, FileConfiguration> locales = new HashMap<>();
    private FileConfiguration fallback;
    /** Every shipped {@code config.yml} version; a translatable text still on one of them is untranslated. */
    private volatile List<YamlConfiguration> shippedConfigs;

    public MessageManager(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
        load();
    }

    public void load() {
        // Reload builds from scratch, so locale files removed from disk drop out.
        locales.clear();
        for (String locale : BUNDLED_LOCALES) {
            String fileName = "messages_" + locale + ".yml";
            File file = new File(plugin.getDataFolder(), fileName);
            // A bundled locale is written only when missing, so edited files are never
            // overwritten.
            if (!file.exists() && plugin.getClass().getClassLoader().getResource(fileName) != null) {
                plugin.saveResource(fileName, false);
            }
            // Upgrade the file before it is loaded.
            ConfigFiles.upgrade(plugin, fileName, true);
            FileConfiguration config = YamlConfiguration.loadConfiguration(file);
            applyDefaults(config, fileName);
            locales.put(locale, config);
        }

        // The shipped config versions are read again on next use.
        shippedConfigs = null;

        // Locales dropped into the folder by hand.
        File dataFolder = plugin.getDataFolder();
        File[] extra = dataFolder.listFiles((dir, name) -> name.startsWith("messages_") && name.endsWith(".yml"));
        if (extra != null) {
            for (File file : extra) {
                // Strips "messages_" and the 4-character ".yml": "messages_FR.yml" becomes "fr".
                String locale = file.getName().substring("messages_".length(), file.getName().length() - 4)
                        .toLowerCase(Locale.ROOT);
                // Bundled locales win over a hand-dropped file that maps to the same code.
                if (!locales.containsKey(locale)) {
                    FileConfiguration config = YamlConfiguration.loadConfiguration(file);
                    // Hand-added locales take missing keys from the English resource.
                    applyDefaults(config, "messages_en.yml");
                    locales.put(locale, config);
                }
            }
        }

        // Legacy single file: loaded as the "legacy" locale unless one already exists.
        File legacy = new File(dataFolder, LEGACY_FILE);
        if (legacy.exists()) {
            FileConfiguration config = YamlConfiguration.loadConfiguration(legacy);
            applyDefaults(config, "messages_en.yml");
            locales.putIfAbsent("legacy", config);
        }

        // Without "en" the first loaded locale is used, and HashMap order is unspecified. The
        // empty configuration applies only when none loaded.
        fallback = locales.getOrDefault("en",
                locales.values().stream().findFirst().orElse(new YamlConfiguration()));
    }

    /** Missing keys fall back to a bundled locale's values. */
    private void applyDefaults(FileConfiguration config, String resourceName) {
        try (InputStream defStream = plugin.getResource(resourceName)) {
            if (defStream == null) {
                return;
            }
            config.setDefaults(YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defStream, StandardCharsets.UTF_8)));
            // Defaults answer lookups only; they are not copied into the file's contents.
            config.options().copyDefaults(false);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not read bundled " + resourceName);
        }
    }

    /** Reloads all message files. */
    public void reload() {
        load();
    }

    /** All loaded locale codes (file suffixes plus the synthetic {@code legacy} alias). */
    public Set<String> getAvailableLocales() {
        // Returns the live key set, which changes on reload.
        return locales.keySet();
    }

    /** Whether a locale is loaded for {@code locale} (case-insensitive). */
    public boolean hasLocale(String locale) {
        return locale != null && locales.containsKey(locale.toLowerCase(Locale.ROOT));
    }

    /**
     * Resolves a text from {@code config.yml} (job, title, perk, quest): a text that still equals
     * the value of some shipped version of the file follows the viewer's locale, any other text is
     * returned as configured.
     */
    public String configText(CommandSender viewer, String path, String configured) {
        // Only texts still matching a shipped default get translated, so admin edits are kept as
        // written.
        if (configured == null || !isShippedText(path, configured)) {
            return configured;
        }
        String translated = resolve(viewer).getString("texts." + path);
        // A locale without a "texts." entry shows the configured text.
        return translated != null ? translated : configured;
    }

    /** Whether {@code value} at {@code path} is still a default shipped in some version of the file. */
    private boolean isShippedText(String path, String value) {
        List<YamlConfiguration> shipped = shippedConfigs;
        // Loaded lazily; two threads may both load it, and each gets the same result.
        if (shipped == null) {
            shipped = ConfigFiles.shippedVersions(plugin, "config.yml");
            shippedConfigs = shipped;
        }
        for (YamlConfiguration config : shipped) {
            if (value.equals(config.getString(path))) {
                return true;
            }
        }
        return false;
    }

    /** Locale-resolved job display name; {@code null}-safe viewer falls back to the default locale. */
    public String jobName(CommandSender viewer, Job job) {
        return configText(viewer, "jobs." + job.getId() + ".display-name", job.getDisplayName());
    }

    /** Locale-resolved job description, same fallback rules as {@link #jobName}. */
    public String jobDescription(CommandSender viewer, JobDefinition job) {
        return configText(viewer, "jobs." + job.getId() + ".description", job.getDescription());
    }

    /** Locale-resolved short title variant for {@code job} at title's level tier. */
    public String titleShort(CommandSender viewer, Job job, JobTitle title) {
        return configText(viewer, "jobs." + job.getId() + ".titles." + title.fromLevel() + ".short", title.shortName());
    }

    /** Locale-resolved full title variant, same fallback rules as {@link #titleShort}. */
    public String titleName(CommandSender viewer, Job job, JobTitle title) {
        return configText(viewer, "jobs." + job.getId() + ".titles." + title.fromLevel() + ".name", title.fullName());
    }

    /** Locale-resolved perk display name, same fallback rules as {@link #jobName}. */
    public String perkName(CommandSender viewer, PerkDefinition perk) {
        return configText(viewer, "perks.jobs." + perk.jobId() + "." + perk.id() + ".name", perk.name());
    }

    /** Locale-resolved perk description, same fallback rules as {@link #jobName}. */
    public String perkDescription(CommandSender viewer, PerkDefinition perk) {
        return configText(viewer, "perks.jobs." + perk.jobId() + "." + perk.id() + ".description", perk.description());
    }

    /** Locale-resolved quest display name, same fallback rules as {@link #jobName}. */
    public String questName(CommandSender viewer, Quest quest) {
        return configText(viewer, "quests.pool." + quest.getId() + ".display-name", quest.getDisplayName());
    }

    /**
     * Resolves the file configuration for a recipient: the player's cached locale, then the
     * client locale (if enabled), then the configured default, then {@code en}. Unknown locales
     * fall back to {@link #fallback}.
     */
    private FileConfiguration resolve(CommandSender sender) {
        String locale = null;
        if (sender instanceof Player player) {
            // A player's stored locale comes first, but only once their data is cached.
            if (plugin.getJobManager() != null && plugin.getJobManager().isCached(player.getUniqueId())) {
                PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());
                locale = data.getLocale();
            }
            if (locale == null && plugin.getConfigManager() != null
                    && plugin.getConfigManager().isUseClientLocale()) {
                locale = clientLocale(player);
            }
        }
        if (locale == null && plugin.getConfigManager() != null) {
            locale = plugin.getConfigManager().getDefaultLocale();
        }
        if (locale == null) {
            locale = "en";
        }
        // An unknown locale code, or the legacy default, falls to fallback.
        FileConfiguration config = locales.get(locale.toLowerCase(Locale.ROOT));
        return config != null ? config : fallback;
    }

    /** A player's client language part (e.g. "de_DE" -> "de") when a locale for it is loaded. */
    private String clientLocale(Player player) {
        String raw = player.getLocale();
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        // Only the language part counts: "de_DE" and "de_AT" both map to "de".
        String language = raw.split("_")[0].toLowerCase(Locale.ROOT);
        return locales.containsKey(language) ? language : null;
    }

    /** Raw lookup: recipient's locale, then the fallback locale, else null. No prefix, no colors. */
    private String rawValue(CommandSender sender, String path) {
        FileConfiguration config = resolve(sender);
        String value = config.getString(path);
        // Reference compare: the fallback is not consulted twice when it is the resolved locale.
        if (value == null && config != fallback) {
            value = fallback.getString(path);
        }
        return value;
    }

    /** Raw message WITHOUT prefix or color codes, or {@code null} when the key is missing. */
    public String find(CommandSender sender, String path) {
        return rawValue(sender, path);
    }

    /** Fetches a raw message (with prefix, color codes not yet translated) rendered for the recipient. */
    public String getRaw(CommandSender sender, String path) {
        // The prefix is read from the main config, not the locale files, so all locales share it.
        String prefix = plugin.getConfig().getString("messages.prefix", "");
        String msg = rawValue(sender, path);
        if (msg == null) {
            // A missing key is shown as a visible red notice instead of null.
            msg = "&cMessage '" + path + "' missing in messages file";
        }
        return prefix + msg;
    }

    /** Fetches a message with placeholders replaced (no color translation yet), rendered for the recipient. */
    public String get(CommandSender sender, String path, String... placeholders) {
        return applyPlaceholders(getRaw(sender, path), placeholders);
    }

    /** Fetches a message WITHOUT the configured prefix, with placeholders replaced, rendered for the recipient. */
    public String getFragment(CommandSender sender, String path, String... placeholders) {
        String msg = rawValue(sender, path);
        if (msg == null) {
            msg = "&cFragment '" + path + "' missing in messages file";
        }
        return applyPlaceholders(msg, placeholders);
    }

    /** Fetches a list of messages rendered for the recipient (e.g. for inventory lore). */
    public List<String> getList(CommandSender sender, String path) {
        FileConfiguration config = resolve(sender);
        List<String> value = config.getStringList(path);
        // An empty list counts as missing, so a deliberately empty list in a locale gets the
        // fallback's.
        if (value.isEmpty() && config != fallback) {
            value = fallback.getStringList(path);
        }
        return value;
    }

    private String applyPlaceholders(String msg, String... placeholders) {
        if (placeholders.length % 2 != 0) {
            throw new IllegalArgumentException("Placeholders must be passed in pairs");
        }
        for (int i = 0; i < placeholders.length; i += 2) {
            // Placeholders appear as "%name%"; replacements run in pair order, so an earlier value
            // containing a later "%key%" is replaced too.
            msg = msg.replace("%" + placeholders[i] + "%", placeholders[i + 1]);
        }
        return msg;
    }

    /** Sends a color-translated message to the sender, rendered for that recipient. */
    public void send(CommandSender sender, String path, String... placeholders) {
        sender.sendMessage(colorize(get(sender, path, placeholders)));
    }

    public static String colorize(String input) {
        return ChatColor.translateAlternateColorCodes('&', input);
    }

    /**
     * Formats a duration in seconds into a human-readable string, e.g. {@code 2d 5h 3m}.
     */
    public static String formatDuration(long seconds) {
        if (seconds <= 0) {
            return "0s";
        }
        long days = seconds / 86400;
        // Example: 93784 seconds gives "1d 2h 3m 4s"; zero parts are left out.
        long hours = (seconds % 86400) / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;

        StringBuilder builder = new StringBuilder();
        if (days > 0) {
            builder.append(days).append("d ");
        }
        if (hours > 0) {
            builder.append(hours).append("h ");
        }
        if (minutes > 0) {
            builder.append(minutes).append("m ");
        }
        // Seconds are always shown when no larger unit was written, e.g. 3600 gives "1h" but 0
        // never reaches here.
        if (secs > 0 || builder.isEmpty()) {
            builder.append(secs).append("s");
        }
        return builder.toString().trim();
    }
}
