// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.configuration;

/** A root section that may have a configuration of defaults. */
public interface Configuration extends ConfigurationSection {

    @Override
    void addDefault(String path, Object value);

    void setDefaults(Configuration defaults);

    Configuration getDefaults();

    ConfigurationOptions options();
}
