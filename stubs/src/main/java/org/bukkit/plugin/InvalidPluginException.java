// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.plugin;

/** A plugin that cannot be loaded. */
public class InvalidPluginException extends Exception {

    public InvalidPluginException(String message) {
        super(message);
    }

    public InvalidPluginException(Throwable cause) {
        super(cause);
    }

    public InvalidPluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
