package com.fenvania.libs.updaterapi.provider;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvania.libs.updaterapi.UpdateProvider;
import com.fenvania.libs.updaterapi.UpdateVersion;
import com.fenvania.libs.updaterapi.internal.Checksums;
import com.fenvania.libs.updaterapi.internal.Http;

import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Reads releases from any Gitea/Forgejo instance that exposes the Gitea-compatible API
 * ({@code /api/v1/repos/{owner}/{repo}/releases}). Codeberg is the default host.
 *
 * <p>Draft releases are skipped; prereleases are treated as {@code beta} and only
 * considered when enabled. Checksums are picked up from a sibling
 * {@code .sha256}/{@code .sha512} asset when the release has one.
 */
public final class CodebergProvider implements UpdateProvider {

    private static final Pattern JAR = Pattern.compile(".*\\.jar$", Pattern.CASE_INSENSITIVE);
    // Documentation/source jars — excluded so we never ship them as the plugin.
    private static final Pattern SIDE_ARTIFACT =
            Pattern.compile(".*-(sources|javadoc|tests?)\\.jar$", Pattern.CASE_INSENSITIVE);

    private static final String DEFAULT_BASE_URL = "https://codeberg.org";

    private final String baseUrl;
    private final String owner;
    private final String repo;
    private final String userAgent;
    private final boolean includePrereleases;
    private final Pattern assetNamePattern;

    /** Codeberg host, prereleases excluded. */
    public CodebergProvider(String owner, String repo, String userAgent) {
        this(DEFAULT_BASE_URL, owner, repo, userAgent, false);
    }

    public CodebergProvider(String baseUrl, String owner, String repo,
                            String userAgent, boolean includePrereleases) {
        this(baseUrl, owner, repo, userAgent, includePrereleases, null);
    }

    /**
     * @param assetNamePattern if non-null, a release asset must fully match this pattern
     *                         to be picked. If null, the default side-artifact filter is used.
     */
    public CodebergProvider(String baseUrl, String owner, String repo,
                            String userAgent, boolean includePrereleases,
                            Pattern assetNamePattern) {
        this.baseUrl = baseUrl;
        this.owner = owner;
        this.repo = repo;
        this.userAgent = userAgent;
        this.includePrereleases = includePrereleases;
        this.assetNamePattern = assetNamePattern;
    }

    @Override
    public String name() {
        // Exact string comparison: any other spelling of the default host, such as one with a
        // trailing slash, is labelled as Gitea.
        return baseUrl.equals(DEFAULT_BASE_URL) ? "Codeberg" : "Gitea (" + baseUrl + ")";
    }

    @Override
    public UpdateVersion fetchLatest(String minecraftVersion, Set<String> acceptedTypes) throws Exception {
        // Only the 15 releases in this response are examined; if none passes the filters, the
        // result is null.
        String url = baseUrl + "/api/v1/repos/" + owner + "/" + repo + "/releases?limit=15";
        JsonArray releases = Http.getJson(url, userAgent, null).getAsJsonArray();

        // The first release passing every filter is returned directly, with no version comparison,
        // so the result follows the order the API lists releases in.
        for (JsonElement el : releases) {
            JsonObject r = el.getAsJsonObject();
            boolean draft = r.has("draft") && r.get("draft").getAsBoolean();
            boolean prerelease = r.has("prerelease") && r.get("prerelease").getAsBoolean();
            // Drafts are always skipped; prereleases only pass when includePrereleases is set.
            if (draft || (prerelease && !includePrereleases)) {
                continue;
            }
            String type = prerelease ? "beta" : "release";
            // An allowed prerelease still needs "beta" in acceptedTypes; this provider never
            // yields "alpha".
            if (!acceptedTypes.contains(type)) {
                continue;
            }
            String tag = Http.optString(r, "tag_name", null);
            // A release lacking a tag, assets, a usable jar or a download URL is skipped, so an
            // older release may be returned.
            if (tag == null) continue;

            JsonArray assets = r.getAsJsonArray("assets");
            if (assets == null) continue;

            JsonObject asset = pickAsset(assets);
            if (asset == null) continue;

            String fileName = Http.optString(asset, "name", null);
            String downloadUrl = Http.optString(asset, "browser_download_url", null);
            if (downloadUrl == null) continue;
            // -1 marks an unknown size.
            long size = asset.has("size") ? asset.get("size").getAsLong() : -1L;

            // Look for a .sha256/.sha512 sibling asset.
            String[] checksum = Checksums.find(assets, fileName, userAgent);
            if (checksum != null) {
                return new UpdateVersion(normalizeTag(tag), fileName, downloadUrl,
                        checksum[0], checksum[1], size, name());
            }
            return new UpdateVersion(normalizeTag(tag), fileName, downloadUrl, size, name());
        }
        return null;
    }

    private JsonObject pickAsset(JsonArray assets) {
        JsonObject best = null;
        String bestName = null;
        for (JsonElement element : assets) {
            JsonObject asset = element.getAsJsonObject();
            String name = Http.optString(asset, "name", null);
            // The .jar check runs before assetNamePattern, so a custom pattern can never select a
            // non-jar file.
            if (name == null || !JAR.matcher(name).matches()) continue;
            // If pinned to a specific artifact, only that name can match.
            if (assetNamePattern != null) {
                if (!assetNamePattern.matcher(name).matches()) continue;
            } else if (SIDE_ARTIFACT.matcher(name).matches()) {
                // Otherwise skip sources/javadoc/tests jars so the real plugin jar wins.
                continue;
            }
            // Prefer the shortest matching name.
            if (best == null || name.length() < bestName.length()) {
                // Strict less-than keeps the first listed asset on a tie; for example,
                // "plugin.jar" beats "plugin-all.jar".
                best = asset;
                bestName = name;
            }
        }
        return best;
    }

    private static String normalizeTag(String tag) {
        // Strips one leading "v" or "V": "v1.2.0" becomes "1.2.0".
        return tag.toLowerCase(Locale.ROOT).startsWith("v") ? tag.substring(1) : tag;
    }
}
