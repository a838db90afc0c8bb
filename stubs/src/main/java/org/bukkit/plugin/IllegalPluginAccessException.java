// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.plugin;

/** Thrown when a disabled plugin tries to use the server. */
public class IllegalPluginAccessException extends RuntimeException {

    public IllegalPluginAccessException(String message) {
        super(message);
    }
}
