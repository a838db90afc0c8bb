package com.fenvania.libs.updaterapi;

import java.util.Set;

/** A source of release metadata (Modrinth, Hangar, a Git forge...). */
public interface UpdateProvider {

    /** Short name for logs. */
    String name();

    /**
     * The newest release this source offers.
     *
     * @param minecraftVersion the server's Minecraft version, or null for no game-version filter
     * @param acceptedTypes    release channels to consider, e.g. {@code release}, {@code beta}
     * @return the newest matching release, or null if there is none
     */
    UpdateVersion fetchLatest(String minecraftVersion, Set<String> acceptedTypes) throws Exception;

    /** Whether this provider can be asked at all (e.g. it has the key it needs). */
    default boolean isEnabled() {
        // Providers that need a key or setting override this; check skips a disabled provider
        // without calling fetchLatest.
        return true;
    }
}
