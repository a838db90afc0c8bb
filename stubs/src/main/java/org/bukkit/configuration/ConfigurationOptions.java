// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.configuration;

public class ConfigurationOptions {

    private char pathSeparator = '.';
    private boolean copyDefaults;

    /**
     * The argument is ignored here; Bukkit keeps it for configuration().
     */
    protected ConfigurationOptions(Configuration configuration) {
    }

    public char pathSeparator() {
        return pathSeparator;
    }

    public boolean copyDefaults() {
        return copyDefaults;
    }

    public ConfigurationOptions copyDefaults(boolean value) {
        this.copyDefaults = value;
        return this;
    }
}
