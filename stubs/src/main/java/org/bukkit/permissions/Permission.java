// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A named permission with a default and child permissions. */
public class Permission {

    public static final PermissionDefault DEFAULT_PERMISSION = PermissionDefault.OP;

    private final String name;
    private final Map<String, Boolean> children = new LinkedHashMap<>();
    private final PermissionDefault defaultValue;

    /**
     * The description is dropped in this stub, while the server keeps it, an empty string for
     * null, and returns it from getDescription.
     */
    public Permission(String name, String description, PermissionDefault defaultValue, Map<String, Boolean> children) {
        this.name = name;
        this.defaultValue = defaultValue == null ? DEFAULT_PERMISSION : defaultValue;
        if (children != null) {
            this.children.putAll(children);
        }
    }

    public Permission(String name, PermissionDefault defaultValue) {
        this(name, null, defaultValue, null);
    }

    public String getName() {
        return name;
    }

    public Map<String, Boolean> getChildren() {
        return children;
    }

    public PermissionDefault getDefault() {
        return defaultValue;
    }

    /** Reads one plugin.yml entry; nested child maps are added to {@code output} as permissions of their own. */
    public static Permission loadPermission(String name, Map<?, ?> data, PermissionDefault def, List<Permission> output) {
        PermissionDefault value = data.get("default") == null ? def
                : PermissionDefault.getByName(data.get("default").toString());
        if (value == null) {
            throw new IllegalArgumentException("'default' key contained unknown value in permission " + name);
        }
        Map<String, Boolean> children = new LinkedHashMap<>();
        Object kids = data.get("children");
        if (kids instanceof List<?> list) {
            list.forEach(k -> children.put(String.valueOf(k), true));
        } else if (kids instanceof Map<?, ?> map) {
            // A child value that is neither a boolean nor a map is skipped in this stub, while the
            // server throws IllegalArgumentException for it.
            map.forEach((k, v) -> {
                if (v instanceof Boolean b) {
                    children.put(String.valueOf(k), b);
                } else if (v instanceof Map<?, ?> sub) {
                    output.add(loadPermission(String.valueOf(k), sub, value, output));
                    children.put(String.valueOf(k), true);
                }
            });
        }
        Object desc = data.get("description");
        return new Permission(name, desc == null ? null : desc.toString(), value, children);
    }
}
