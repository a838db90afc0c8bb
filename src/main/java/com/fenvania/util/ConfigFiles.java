package com.fenvania.util;

import com.fenvania.libs.updaterapi.config.VersionedUpgrader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Version-keyed upgrading of data-folder files against the versions shipped in the plugin jar.
 * The diff logic lives in the shared updater-api; this class only resolves the file paths and
 * reads the upgrade history from the plugin jar.
 */
public final class ConfigFiles {

    /** The file version, read from a {@code version:} line. */
    private static final Pattern VERSION = Pattern.compile("^version:\\s*(\\d+)", Pattern.MULTILINE);
    private static final String HISTORY = "config-history/";

    private ConfigFiles() {}

    /** Upgrades {@code fileName} in the data folder using the upgrade history shipped in the jar. */
    public static void upgrade(JavaPlugin plugin, String fileName, boolean refreshUntouched) {
        File file = new File(plugin.getDataFolder(), fileName);
        if (!file.isFile()) {
            return;
        }
        Map<Integer, String> shipped = history(plugin, fileName);
        // One version alone has nothing older to diff against, so the file is left as it is.
        if (shipped.size() < 2) {
            return;
        }
        VersionedUpgrader.Result result = VersionedUpgrader.upgrade(file.toPath(), shipped, refreshUntouched);
        if (result.failure() != null) {
            plugin.getLogger().warning(fileName + " could not be updated (" + result.failure()
                    + "). The file is unchanged.");
        } else if (result.changedAnything()) {
            plugin.getLogger().info("Updated " + fileName + " from version " + result.fromVersion()
                    + " to " + result.toVersion() + ": " + result.added().size() + " new entries, "
                    + result.refreshed().size() + " refreshed texts. The previous file is kept as "
                    + fileName + ".bak.");
        }
    }

    /**
     * Every shipped historical version of a file, loaded for comparisons outside the upgrader
     * (e.g. telling a shipped default text apart from an edited one).
     */
    public static List<YamlConfiguration> shippedVersions(JavaPlugin plugin, String fileName) {
        List<YamlConfiguration> configs = new ArrayList<>();
        // Values come from a HashMap, so the order of the returned versions is not by version
        // number.
        for (String text : history(plugin, fileName).values()) {
            configs.add(YamlConfiguration.loadConfiguration(new StringReader(text)));
        }
        return configs;
    }

    /** The bundled resource is the newest version; the older ones come from the jar's history folder. */
    private static Map<Integer, String> history(JavaPlugin plugin, String fileName) {
        Map<Integer, String> shipped = new HashMap<>();
        String current = read(plugin, fileName);
        if (current == null) {
            return shipped;
        }
        Matcher first = VERSION.matcher(current);
        // A bundled file without a version line counts as version 1, so no history files are
        // looked up.
        int version = first.find() ? Integer.parseInt(first.group(1)) : 1;
        // Assumes fileName has an extension; without a dot, substring gets -1 and throws.
        String base = fileName.substring(0, fileName.lastIndexOf('.'));
        // Missing history versions are skipped, so the map may have gaps; the newest version is
        // always present.
        for (int v = 1; v < version; v++) {
            String old = read(plugin, HISTORY + base + "-v" + v + ".yml");
            if (old != null) {
                shipped.put(v, old);
            }
        }
        shipped.put(version, current);
        return shipped;
    }

    private static String read(JavaPlugin plugin, String resource) {
        try (InputStream in = plugin.getResource(resource)) {
            // A missing resource and a read failure both come back as null.
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
