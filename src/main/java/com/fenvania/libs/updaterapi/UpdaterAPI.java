package com.fenvania.libs.updaterapi;

import com.fenvania.libs.updaterapi.internal.ServerVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Asks its providers for their newest release and keeps the newest one that is newer than the
 * running version.
 */
public final class UpdaterAPI {

    private final String currentVersion;
    private final String minecraftVersion;
    private final Set<String> acceptedTypes;
    private final Logger logger;
    private final List<UpdateProvider> providers;

    private UpdaterAPI(Builder builder) {
        this.currentVersion = builder.currentVersion;
        this.minecraftVersion = builder.minecraftVersion;
        // Copies, so later changes to the builder or to the passed set do not affect a built
        // instance; Set.copyOf and List.copyOf reject null elements.
        this.acceptedTypes = Set.copyOf(builder.acceptedTypes);
        this.logger = builder.logger;
        this.providers = List.copyOf(builder.providers);
    }

    /** @param userAgent unused here: each provider sends its own. */
    public static Builder builder(String currentVersion, String userAgent) {
        return new Builder(currentVersion);
    }

    /**
     * Blocking: asks every enabled provider. A provider that fails is logged and skipped.
     *
     * @return the newest release newer than the running version, or null if there is none
     */
    public UpdateVersion check() {
        UpdateVersion best = null;
        for (UpdateProvider provider : providers) {
            if (!provider.isEnabled()) {
                continue;
            }
            try {
                UpdateVersion found = provider.fetchLatest(minecraftVersion, acceptedTypes);
                // Only a strictly newer version replaces best, so on a tie the earlier provider's
                // release is kept.
                if (found != null && (best == null || Versions.compare(found.versionNumber(), best.versionNumber()) > 0)) {
                    best = found;
                }
            } catch (Exception e) {
                logger.warning("Update check via " + provider.name() + " failed: " + e);
            }
        }
        // Compared with the running version only once, on the best result; a release equal to the
        // running version counts as no update.
        return best != null && Versions.compare(best.versionNumber(), currentVersion) > 0 ? best : null;
    }

    Logger logger() {
        return logger;
    }

    public static final class Builder {
        private final String currentVersion;
        private String minecraftVersion;
        /**
         * Only stable releases are considered unless acceptedTypes is set.
         */
        private Set<String> acceptedTypes = Set.of("release");
        private Logger logger = Logger.getLogger("UpdaterAPI");
        private final List<UpdateProvider> providers = new ArrayList<>();

        private Builder(String currentVersion) {
            this.currentVersion = currentVersion;
        }

        /** Filters releases by the running server's Minecraft version (none outside a server). */
        public Builder detectMinecraftVersion() {
            this.minecraftVersion = ServerVersion.detect();
            return this;
        }

        public Builder acceptedTypes(Set<String> types) {
            this.acceptedTypes = types;
            return this;
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder addProvider(UpdateProvider provider) {
            providers.add(provider);
            return this;
        }

        public UpdaterAPI build() {
            return new UpdaterAPI(this);
        }
    }
}
