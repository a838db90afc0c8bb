// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit;

import java.util.Locale;
import java.util.regex.Pattern;

import org.bukkit.plugin.Plugin;

/** A key "namespace:key"; namespaces and keys are lower case. */
public final class NamespacedKey {

    public static final String MINECRAFT = "minecraft";

    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9._-]+");
    private static final Pattern KEY = Pattern.compile("[a-z0-9/._-]+");

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        if (namespace == null || !isValidNamespace(namespace)) {
            throw new IllegalArgumentException("Invalid namespace. Must be [a-z0-9._-]: " + namespace);
        }
        if (key == null || !isValidKey(key)) {
            throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + key);
        }
        this.namespace = namespace;
        this.key = key;
        if (toString().length() > 256) {
            throw new IllegalArgumentException("NamespacedKey must be less than 256 characters");
        }
    }

    public NamespacedKey(Plugin plugin, String key) {
        // A null plugin or key throws NullPointerException here; Bukkit checks both first and
        // throws IllegalArgumentException.
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    private static boolean isValidNamespace(String namespace) {
        return NAMESPACE.matcher(namespace).matches();
    }

    private static boolean isValidKey(String key) {
        return KEY.matcher(key).matches();
    }

    /** Parses "namespace:key" or "key" (namespace minecraft or the plugin's); null when invalid. */
    public static NamespacedKey fromString(String string, Plugin defaultNamespace) {
        // A blank string such as "  " gets past this check and yields null below; Bukkit trims
        // first and throws for it.
        if (string == null || string.isEmpty()) {
            throw new IllegalArgumentException("Input string must not be empty or null");
        }
        String[] components = string.split(":", 3);
        if (components.length > 2) {
            return null;
        }
        String key = components.length == 2 ? components[1] : components[0];
        if (key.isEmpty() || !isValidKey(key)) {
            return null;
        }
        String namespace = components.length == 2 ? components[0] : "";
        if (namespace.isEmpty()) {
            return defaultNamespace != null ? new NamespacedKey(defaultNamespace, key) : minecraft(key);
        }
        return isValidNamespace(namespace) ? new NamespacedKey(namespace, key) : null;
    }

    public static NamespacedKey fromString(String key) {
        return fromString(key, null);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NamespacedKey other && namespace.equals(other.namespace) && key.equals(other.key);
    }

    @Override
    public int hashCode() {
        return 47 * (7 * 47 + namespace.hashCode()) + key.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
