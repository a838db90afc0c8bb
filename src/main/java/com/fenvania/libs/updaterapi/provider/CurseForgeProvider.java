/*
 * Queries the CurseForge files endpoint for one mod id, sending the API key as an x-api-key
 * header, and returns the highest-versioned file that passes the channel and game-version filters.
 * Each file's numeric releaseType is mapped to a channel name, and files without a download URL or
 * file name are dropped. A SHA-1 digest from the file's hashes array is attached when one is
 * listed. fetchLatest makes no request and returns null while isEnabled is false; it also returns
 * null when the response has no data array or no file qualifies.
 */
package com.fenvania.libs.updaterapi.provider;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvania.libs.updaterapi.UpdateProvider;
import com.fenvania.libs.updaterapi.UpdateVersion;
import com.fenvania.libs.updaterapi.Versions;
import com.fenvania.libs.updaterapi.internal.Http;

import java.util.Map;
import java.util.Set;

/**
 * Minimal CurseForge provider. Requires a project's numeric mod id and a CurseForge
 * API key; without a key the provider is disabled. The {@code releaseType} field is used
 * to filter channels, and the SHA-1 hash is used for verification when the file lists one.
 */
public final class CurseForgeProvider implements UpdateProvider {

    private final long modId;
    private final String apiKey;
    private final String userAgent;

    public CurseForgeProvider(long modId, String apiKey, String userAgent) {
        this.modId = modId;
        this.apiKey = apiKey;
        this.userAgent = userAgent;
    }

    @Override
    public String name() {
        return "CurseForge";
    }

    @Override
    public boolean isEnabled() {
        return apiKey != null && !apiKey.isBlank();
    }

    @Override
    public UpdateVersion fetchLatest(String minecraftVersion, Set<String> acceptedTypes) throws Exception {
        if (!isEnabled()) return null;
        String url = "https://api.curseforge.com/v1/mods/" + modId + "/files?pageSize=25";
        Map<String, String> headers = Map.of("x-api-key", apiKey);
        JsonObject response = Http.getJson(url, userAgent, headers).getAsJsonObject();
        JsonArray data = response.getAsJsonArray("data");
        if (data == null) return null;

        UpdateVersion best = null;
        for (JsonElement el : data) {
            JsonObject f = el.getAsJsonObject();
            // releaseType: 1=release, 2=beta, 3=alpha
            int rt = f.has("releaseType") ? f.get("releaseType").getAsInt() : 1;
            // Any value other than 2 or 3 maps to release, including a missing field (read as 1)
            // and unknown codes such as 4.
            String type = switch (rt) {
                case 2 -> "beta";
                case 3 -> "alpha";
                default -> "release";
            };
            if (!acceptedTypes.contains(type)) continue;
            // The game-version filter only runs when the server version is known; a null
            // minecraftVersion lets every file through.
            if (minecraftVersion != null && !supportsGameVersion(f, minecraftVersion)) continue;

            String downloadUrl = Http.optString(f, "downloadUrl", null);
            String fileName = Http.optString(f, "fileName", null);
            // fileName is passed as the default, and displayName then becomes the version string
            // that Versions.compare ranks below.
            String displayName = Http.optString(f, "displayName", fileName);
            if (downloadUrl == null || fileName == null || displayName == null) continue;

            String sha1 = extractSha1(f);
            long size = f.has("fileLength") ? f.get("fileLength").getAsLong() : -1L;

            // The algorithm name is set only when a SHA-1 was found, so a digest and its label are
            // both present or both null.
            UpdateVersion candidate = new UpdateVersion(
                    displayName, fileName, downloadUrl,
                    sha1, sha1 != null ? "SHA-1" : null, size, name());
            // A candidate must rank strictly higher to replace best, so on a tie the file listed
            // earlier in the response is kept.
            if (best == null || Versions.compare(candidate.versionNumber(), best.versionNumber()) > 0) {
                best = candidate;
            }
        }
        return best;
    }

    private static boolean supportsGameVersion(JsonObject f, String serverMc) {
        JsonArray versions = f.getAsJsonArray("gameVersions");
        if (versions == null) return true; // ignore check if field missing
        for (JsonElement g : versions) {
            // Matching is exact apart from case: a file listing only 1.21 does not match a server
            // on 1.21.4.
            if (g.getAsString().equalsIgnoreCase(serverMc)) return true;
        }
        return false;
    }

    private static String extractSha1(JsonObject f) {
        JsonArray hashes = f.getAsJsonArray("hashes");
        if (hashes == null) return null;
        for (JsonElement h : hashes) {
            JsonObject o = h.getAsJsonObject();
            // algo: 1 = SHA-1
            if (o.has("algo") && o.get("algo").getAsInt() == 1) {
                // The first hash entry with algo 1 is returned and any later SHA-1 entries are
                // ignored; entries without an algo field are skipped.
                return Http.optString(o, "value", null);
            }
        }
        return null;
    }
}
