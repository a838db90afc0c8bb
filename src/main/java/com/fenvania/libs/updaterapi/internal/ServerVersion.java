package com.fenvania.libs.updaterapi.internal;

import java.lang.reflect.Method;

/**
 * Reads the running server's Minecraft version via reflection, without a hard
 * compile-time dependency on Bukkit. {@code Bukkit#getMinecraftVersion()} is tried
 * first; otherwise {@code getBukkitVersion()} is used with everything from the first
 * {@code '-'} stripped.
 */
public final class ServerVersion {

    private ServerVersion() {
    }

    /**
     * @return a Minecraft version such as {@code "1.21.4"}, or {@code null} if it
     * cannot be determined (e.g. running outside a Bukkit server).
     */
    public static String detect() {
        try {
            Class<?> bukkit = Class.forName("org.bukkit.Bukkit");

            // Servers that expose the clean version directly.
            try {
                // This method is missing on some servers; the NoSuchMethodException and a null
                // result both fall through to getBukkitVersion.
                Method clean = bukkit.getMethod("getMinecraftVersion");
                // It is a static method, so it is invoked with a null receiver.
                Object value = clean.invoke(null);
                if (value != null) {
                    return value.toString();
                }
            } catch (NoSuchMethodException ignored) {
                // Method not available — fall through.
            }

            Method bukkitVersion = bukkit.getMethod("getBukkitVersion");
            Object raw = bukkitVersion.invoke(null);
            if (raw == null) {
                return null;
            }
            // "1.21.4-R0.1-SNAPSHOT" -> "1.21.4"
            return raw.toString().split("-")[0];
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // Covers a missing Bukkit class, failed invocation and class-initialisation errors, so
            // these surface as null rather than as an exception.
            return null;
        }
    }
}
