/*
 * Fetches a Modrinth project's whole version list in one request; pickBest then keeps the highest
 * entry by Versions.compare among those that pass every filter. An entry must have an accepted
 * version_type, at least one loader in acceptedLoaders, and the server's game version when
 * requireMatchingGameVersion is set. It also needs a primary-or-first file and, by default, a
 * non-empty SHA-512 hash. The public constructors fix the loaders to SERVER_LOADERS and require a
 * hash, so only Builder can change those two settings. pickBest works on an already parsed array
 * and does no I/O itself.
 */
package com.fenvania.libs.updaterapi.provider;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvania.libs.updaterapi.UpdateProvider;
import com.fenvania.libs.updaterapi.UpdateVersion;
import com.fenvania.libs.updaterapi.Versions;
import com.fenvania.libs.updaterapi.internal.Http;

import java.util.Locale;
import java.util.Set;

/**
 * Reads Modrinth release metadata (version list + game versions + channel).
 * The accepted loaders can be set through the {@link Builder} so server and proxy
 * plugins can narrow them to just what they run.
 */
public final class ModrinthProvider implements UpdateProvider {

    /**
     * Names are lowercase because each version's loader strings are lowercased before lookup.
     */
    public static final Set<String> SERVER_LOADERS = Set.of("paper", "bukkit", "spigot", "folia", "purpur");
    public static final Set<String> PROXY_LOADERS = Set.of("bungeecord", "velocity", "waterfall");

    private final String projectId;
    private final String userAgent;
    private final boolean requireMatchingGameVersion;
    private final boolean requireHash;
    private final Set<String> acceptedLoaders;

    /**
     * @param projectId      Modrinth project id (slug or id).
     * @param userAgent      identification sent on every Modrinth API request.
     * @param requireMatchingGameVersion when true only releases that explicitly list the
     *                       server's Minecraft version are accepted. Set to false for
     *                       proxy plugins where {@code game_versions} is not meaningful.
     */
    public ModrinthProvider(String projectId, String userAgent, boolean requireMatchingGameVersion) {
        // A proxy plugin that needs PROXY_LOADERS or wants to drop the hash requirement must go
        // through builder().
        this(projectId, userAgent, requireMatchingGameVersion, true, SERVER_LOADERS);
    }

    public ModrinthProvider(String projectId, String userAgent) {
        this(projectId, userAgent, true);
    }

    private ModrinthProvider(String projectId, String userAgent, boolean requireMatchingGameVersion,
                             boolean requireHash, Set<String> loaders) {
        this.projectId = projectId;
        this.userAgent = userAgent;
        this.requireMatchingGameVersion = requireMatchingGameVersion;
        this.requireHash = requireHash;
        // Set.copyOf makes an immutable copy and throws NullPointerException for a null set or a
        // null element.
        this.acceptedLoaders = Set.copyOf(loaders);
    }

    public static Builder builder(String projectId) {
        return new Builder(projectId);
    }

    public static final class Builder {
        private final String projectId;
        /**
         * Used as the User-Agent unless userAgent(...) is called.
         */
        private String userAgent = "updater-api";
        private boolean requireMatchingGameVersion = true;
        private boolean requireHash = true;
        private Set<String> loaders = SERVER_LOADERS;

        private Builder(String projectId) { this.projectId = projectId; }
        public Builder userAgent(String ua) { this.userAgent = ua; return this; }
        public Builder requireMatchingGameVersion(boolean v) { this.requireMatchingGameVersion = v; return this; }
        /** When false, versions without a SHA-512 hash are still accepted. */
        public Builder requireHash(boolean v) { this.requireHash = v; return this; }
        /**
         * The set is copied at call time, so later changes to the caller's set do not affect the
         * builder.
         */
        public Builder loaders(Set<String> loaders) { this.loaders = Set.copyOf(loaders); return this; }
        public ModrinthProvider build() {
            return new ModrinthProvider(projectId, userAgent, requireMatchingGameVersion, requireHash, loaders);
        }
    }

    @Override
    public String name() {
        return "Modrinth";
    }

    @Override
    public UpdateVersion fetchLatest(String minecraftVersion, Set<String> acceptedTypes) throws Exception {
        // No paging parameters are sent, so the whole list is expected in this one response.
        String url = "https://api.modrinth.com/v2/project/" + projectId + "/version";
        JsonArray versions = Http.getJson(url, userAgent, null).getAsJsonArray();
        return pickBest(versions, minecraftVersion, acceptedTypes);
    }

    /** Walks the list and returns the best matching entry. */
    UpdateVersion pickBest(JsonArray versions, String minecraftVersion, Set<String> acceptedTypes) {
        UpdateVersion best = null;
        for (JsonElement el : versions) {
            // Non-object entries are skipped rather than failing the whole scan.
            if (!el.isJsonObject()) continue;
            JsonObject v = el.getAsJsonObject();
            // A missing version_type counts as release.
            String type = Http.optString(v, "version_type", "release").toLowerCase(Locale.ROOT);
            if (!acceptedTypes.contains(type)) continue;
            if (!hasAcceptedLoader(v)) continue;
            // When minecraftVersion is null, supportsGameVersion accepts the entry.
            if (requireMatchingGameVersion && !supportsGameVersion(v, minecraftVersion)) continue;

            JsonArray files = v.getAsJsonArray("files");
            if (files == null || files.isEmpty()) continue;
            JsonObject file = primaryFile(files);
            if (file == null) continue;
            JsonObject hashes = file.getAsJsonObject("hashes");
            String sha512 = hashes == null ? null : Http.optString(hashes, "sha512", null);
            // With requireHash false, an entry without a hash is kept and carries a null digest
            // and algorithm.
            if (requireHash && (sha512 == null || sha512.isEmpty())) continue;

            String versionNumber = Http.optString(v, "version_number", null);
            String downloadUrl = Http.optString(file, "url", null);
            String fileName = Http.optString(file, "filename", null);
            if (versionNumber == null || downloadUrl == null || fileName == null) continue;

            UpdateVersion candidate = new UpdateVersion(
                    versionNumber, fileName, downloadUrl, sha512, sha512 != null ? "SHA-512" : null,
                    file.has("size") ? file.get("size").getAsLong() : -1L, name());
            // A candidate must rank strictly higher to win, so on a tie the entry listed earlier
            // in the response is kept.
            if (best == null || Versions.compare(candidate.versionNumber(), best.versionNumber()) > 0) {
                best = candidate;
            }
        }
        return best;
    }

    /**
     * pickBest rejects a null or empty array before calling this, so the first-file fallback
     * always has an element.
     */
    private static JsonObject primaryFile(JsonArray files) {
        for (JsonElement f : files) {
            JsonObject o = f.getAsJsonObject();
            // The first file flagged primary wins even if later files are flagged too.
            if (o.has("primary") && o.get("primary").getAsBoolean()) return o;
        }
        // No explicit primary flag; fall back to the first file.
        return files.get(0).getAsJsonObject();
    }

    private boolean hasAcceptedLoader(JsonObject v) {
        JsonArray loaders = v.getAsJsonArray("loaders");
        // A version with no loaders field is rejected outright.
        if (loaders == null) return false;
        for (JsonElement l : loaders) {
            // Lowercasing makes a loader listed as Paper match paper.
            if (acceptedLoaders.contains(l.getAsString().toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    private static boolean supportsGameVersion(JsonObject v, String serverMc) {
        // An unknown server version accepts every entry.
        if (serverMc == null) return true;
        JsonArray gameVersions = v.getAsJsonArray("game_versions");
        // A missing game_versions field rejects the entry; otherwise matching is exact apart from
        // case, so an entry listing 1.21 does not match 1.21.4.
        if (gameVersions == null) return false;
        for (JsonElement g : gameVersions) {
            if (g.getAsString().equalsIgnoreCase(serverMc)) return true;
        }
        return false;
    }
}
