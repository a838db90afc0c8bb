// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** The contents of a plugin's plugin.yml. */
public final class PluginDescriptionFile {

    private final Map<?, ?> map;
    private final String name;
    private final String version;
    private final String main;

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        this(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }

    public PluginDescriptionFile(Reader reader) throws InvalidDescriptionException {
        Object loaded;
        try {
            loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException(e, "Invalid plugin.yml");
        }
        if (!(loaded instanceof Map<?, ?> m)) {
            throw new InvalidDescriptionException("plugin.yml is not a map");
        }
        map = m;
        name = required("name").replace(' ', '_');
        version = required("version");
        // Unlike Bukkit, which checks the name before replacing its spaces and also rejects a main
        // class inside the org.bukkit package, this stub checks only the name's characters after
        // the replacement and accepts any main class.
        main = required("main");
        if (!name.matches("^[A-Za-z0-9 _.-]+$")) {
            throw new InvalidDescriptionException("name '" + name + "' contains invalid characters.");
        }
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        map = Map.of();
        name = pluginName.replace(' ', '_');
        version = pluginVersion;
        main = mainClass;
    }

    private String required(String key) throws InvalidDescriptionException {
        Object value = map.get(key);
        if (value == null) {
            throw new InvalidDescriptionException(key + " is not defined");
        }
        return value.toString();
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public String getFullName() {
        return name + " v" + version;
    }

    /** Command name to its properties (description, usage, aliases, permission...). */
    public Map<String, Map<String, Object>> getCommands() {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        if (map.get("commands") instanceof Map<?, ?> commands) {
            commands.forEach((key, value) -> {
                Map<String, Object> props = new LinkedHashMap<>();
                if (value instanceof Map<?, ?> m) {
                    m.forEach((k, v) -> props.put(String.valueOf(k), v));
                }
                out.put(String.valueOf(key), props);
            });
        }
        return out;
    }

    public List<Permission> getPermissions() {
        List<Permission> out = new ArrayList<>();
        if (map.get("permissions") instanceof Map<?, ?> perms) {
            PermissionDefault def = PermissionDefault.getByName(String.valueOf(map.get("default-permission")));
            perms.forEach((key, value) -> out.add(Permission.loadPermission(String.valueOf(key),
                    value instanceof Map<?, ?> m ? m : Map.of(), def == null ? Permission.DEFAULT_PERMISSION : def,
                    out)));
        }
        return out;
    }
}
