// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/** A section kept in an insertion-ordered map; child sections are MemorySections. */
public class MemorySection implements ConfigurationSection {

    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final ConfigurationSection parent;
    private final String path;
    private final String fullPath;

    protected MemorySection() {
        if (!(this instanceof Configuration)) {
            throw new IllegalStateException("Cannot construct a root MemorySection when not a Configuration");
        }
        this.path = "";
        this.fullPath = "";
        this.parent = null;
        this.root = (Configuration) this;
    }

    protected MemorySection(ConfigurationSection parent, String path) {
        this.path = path;
        this.parent = parent;
        this.root = parent.getRoot();
        this.fullPath = createPath(parent, path);
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> result = new LinkedHashSet<>();
        ConfigurationSection defaults = root.options().copyDefaults() ? getDefaultSection() : null;
        if (defaults != null) {
            result.addAll(defaults.getKeys(deep));
        }
        mapChildren(this, deep, (k, v) -> result.add(k));
        return result;
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<>();
        ConfigurationSection defaults = root.options().copyDefaults() ? getDefaultSection() : null;
        if (defaults != null) {
            result.putAll(defaults.getValues(deep));
        }
        // Here a key found both in the defaults and in this section keeps the position it got from
        // the defaults. Bukkit removes and re-adds such a key, so it moves after the default-only
        // keys.
        mapChildren(this, deep, result::put);
        return result;
    }

    private void mapChildren(MemorySection section, boolean deep, java.util.function.BiConsumer<String, Object> out) {
        for (Map.Entry<String, Object> entry : section.map.entrySet()) {
            out.accept(createPath(section, entry.getKey(), this), entry.getValue());
            // Only MemorySection children are walked here. Bukkit asks any other section type for
            // its own values.
            if (deep && entry.getValue() instanceof MemorySection child) {
                mapChildren(child, true, out);
            }
        }
    }

    @Override
    public boolean contains(String path) {
        return contains(path, false);
    }

    @Override
    public boolean contains(String path, boolean ignoreDefault) {
        return (ignoreDefault ? get(path, null) : get(path)) != null;
    }

    @Override
    public boolean isSet(String path) {
        return root.options().copyDefaults() ? contains(path) : get(path, null) != null;
    }

    @Override
    public String getCurrentPath() {
        return fullPath;
    }

    @Override
    public String getName() {
        return path;
    }

    @Override
    public Configuration getRoot() {
        return root;
    }

    @Override
    public ConfigurationSection getParent() {
        return parent;
    }

    @Override
    public void addDefault(String path, Object value) {
        root.addDefault(createPath(this, path), value);
    }

    @Override
    public ConfigurationSection getDefaultSection() {
        Configuration defaults = root.getDefaults();
        if (defaults != null && defaults.isConfigurationSection(getCurrentPath())) {
            return defaults.getConfigurationSection(getCurrentPath());
        }
        return null;
    }

    /** The section that holds the last key of the path (missing sections created if {@code create}), or null. */
    private ConfigurationSection holder(String path, boolean create) {
        char sep = root.options().pathSeparator();
        ConfigurationSection section = this;
        for (int start = 0, end; section != null && (end = path.indexOf(sep, start)) != -1; start = end + 1) {
            String node = path.substring(start, end);
            ConfigurationSection sub = section.getConfigurationSection(node);
            section = sub != null || !create ? sub : section.createSection(node);
        }
        return section;
    }

    private String lastKey(String path) {
        return path.substring(path.lastIndexOf(root.options().pathSeparator()) + 1);
    }

    @Override
    public void set(String path, Object value) {
        // An empty path stores the value under the empty key here. Bukkit rejects an empty path
        // with an IllegalArgumentException.
        ConfigurationSection section = holder(path, value != null);
        String key = lastKey(path);
        if (section != this) {
            if (section != null) {
                section.set(key, value);
            }
        } else if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

    @Override
    public Object get(String path) {
        return get(path, getDefault(path));
    }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) {
            return this;
        }
        ConfigurationSection section = holder(path, false);
        if (section != this) {
            return section == null ? def : section.get(lastKey(path), def);
        }
        Object result = map.get(lastKey(path));
        return result == null ? def : result;
    }

    @Override
    public ConfigurationSection createSection(String path) {
        // An empty path adds a child section under the empty key here. Bukkit rejects it with an
        // IllegalArgumentException.
        ConfigurationSection section = holder(path, true);
        String key = lastKey(path);
        if (section != this) {
            return section.createSection(key);
        }
        ConfigurationSection result = new MemorySection(this, key);
        map.put(key, result);
        return result;
    }

    @Override
    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }

    @Override
    public String getString(String path, String def) {
        Object val = get(path, def);
        return val != null ? val.toString() : def;
    }

    @Override
    public int getInt(String path, int def) {
        return get(path, def) instanceof Number n ? n.intValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, getDefault(path) instanceof Boolean b && b);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    @Override
    public double getDouble(String path) {
        return getDouble(path, getDefault(path) instanceof Number n ? n.doubleValue() : 0);
    }

    @Override
    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number n ? n.doubleValue() : def;
    }

    @Override
    public long getLong(String path) {
        return getLong(path, getDefault(path) instanceof Number n ? n.longValue() : 0);
    }

    @Override
    public long getLong(String path, long def) {
        return get(path, def) instanceof Number n ? n.longValue() : def;
    }

    @Override
    public List<?> getList(String path) {
        return getList(path, getDefault(path) instanceof List<?> l ? l : null);
    }

    @Override
    public List<?> getList(String path, List<?> def) {
        return get(path, def) instanceof List<?> l ? l : def;
    }

    @Override
    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    @Override
    public List<String> getStringList(String path) {
        return convert(path, o -> o instanceof String || o instanceof Number || o instanceof Boolean
                || o instanceof Character ? String.valueOf(o) : null);
    }

    @Override
    public List<Integer> getIntegerList(String path) {
        return convert(path, o -> {
            if (o instanceof Number n) {
                return n.intValue();
            } else if (o instanceof Character c) {
                return (int) c;
            }
            try {
                return o instanceof String s ? Integer.valueOf(s) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        });
    }

    /** The list at {@code path} with each element converted; elements that give null are left out. */
    private <T> List<T> convert(String path, Function<Object, T> conversion) {
        List<T> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object o : list) {
                T value = o == null ? null : conversion.apply(o);
                if (value != null) {
                    result.add(value);
                }
            }
        }
        return result;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object val = get(path, null);
        if (val != null) {
            return val instanceof ConfigurationSection s ? s : null;
        }
        // Present only in the defaults: an empty section is created here, as Bukkit does.
        val = get(path, getDefault(path));
        return val instanceof ConfigurationSection ? createSection(path) : null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    protected Object getDefault(String path) {
        Configuration defaults = root.getDefaults();
        return defaults == null ? null : defaults.get(createPath(this, path));
    }

    public static String createPath(ConfigurationSection section, String key) {
        // A null section fails with a NullPointerException in the overload below. Bukkit rejects
        // it with an IllegalArgumentException.
        return createPath(section, key, section == null ? null : section.getRoot());
    }

    public static String createPath(ConfigurationSection section, String key, ConfigurationSection relativeTo) {
        char sep = section.getRoot().options().pathSeparator();
        StringBuilder builder = new StringBuilder();
        for (ConfigurationSection parent = section; parent != null && parent != relativeTo;
                parent = parent.getParent()) {
            if (builder.length() > 0) {
                builder.insert(0, sep);
            }
            builder.insert(0, parent.getName());
        }
        if (key != null && !key.isEmpty()) {
            if (builder.length() > 0) {
                builder.append(sep);
            }
            builder.append(key);
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + getCurrentPath() + "', root='"
                + (root == null ? null : root.getClass().getSimpleName()) + "']";
    }
}
