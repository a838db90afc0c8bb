// Part of the stand-in of PlaceholderAPI (tests and launcher only).
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderHook;

import standin.plugins.PlaceholderApiStandIn;

public abstract class PlaceholderExpansion extends PlaceholderHook {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    /** Registers this expansion under its identifier, replacing an earlier one with the same identifier. */
    public boolean register() {
        return PlaceholderApiStandIn.register(this);
    }
}
