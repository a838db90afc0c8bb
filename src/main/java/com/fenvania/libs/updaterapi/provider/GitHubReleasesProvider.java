/*
 * Lists up to 15 releases of a GitHub repository from the public API and builds an UpdateVersion
 * from the first one, in response order, that passes every filter. A release is skipped if it is a
 * draft, if it is a prerelease while prereleases are off, if its channel is not in acceptedTypes,
 * or if it lacks a tag, an assets array, a usable jar or a download URL. pickAsset chooses the
 * jar, then Checksums.find looks for a .sha512 or .sha256 sibling of that jar and downloads it;
 * without one the version carries no digest. minecraftVersion is not consulted, and no version
 * comparison takes place.
 */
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
 * Reads releases from any GitHub repository using the public API anonymously.
 *
 * <p>The plugin jar is the release asset whose name ends with {@code .jar} and does not
 * look like a source/javadoc/tests artifact, unless an asset name pattern is given.
 */
public final class GitHubReleasesProvider implements UpdateProvider {

    /**
     * Matches any name ending in .jar, in any letter case.
     */
    private static final Pattern JAR = Pattern.compile(".*\\.jar$", Pattern.CASE_INSENSITIVE);
    /**
     * Matches side jars such as Plugin-1.0-sources.jar, -javadoc.jar, -test.jar and -tests.jar.
     */
    private static final Pattern SIDE_ARTIFACT =
            Pattern.compile(".*-(sources|javadoc|tests?)\\.jar$", Pattern.CASE_INSENSITIVE);

    private final String owner;
    private final String repo;
    private final String userAgent;
    private final boolean includePrereleases;
    /**
     * Null means the default filter applies, which excludes side jars.
     */
    private final Pattern assetNamePattern;

    public GitHubReleasesProvider(String owner, String repo, String userAgent) {
        this(owner, repo, userAgent, false);
    }

    public GitHubReleasesProvider(String owner, String repo, String userAgent,
                                  boolean includePrereleases) {
        this(owner, repo, userAgent, includePrereleases, null);
    }

    /**
     * @param assetNamePattern if non-null, a release asset must fully match this pattern
     *                         to be picked (use with multi-server repos that ship several
     *                         jars, e.g. {@code Pattern.compile("Lobby-.*\\.jar")}).
     *                         If null, the default "any .jar that isn't a source/javadoc
     *                         /tests jar" filter is used.
     */
    public GitHubReleasesProvider(String owner, String repo, String userAgent,
                                  boolean includePrereleases, Pattern assetNamePattern) {
        this.owner = owner;
        this.repo = repo;
        this.userAgent = userAgent;
        this.includePrereleases = includePrereleases;
        this.assetNamePattern = assetNamePattern;
    }

    @Override
    public String name() {
        return "GitHub";
    }

    @Override
    public UpdateVersion fetchLatest(String minecraftVersion, Set<String> acceptedTypes) throws Exception {
        // per_page=15 limits how many releases are inspected; an acceptable release older than
        // these 15 is never seen.
        String url = "https://api.github.com/repos/" + owner + "/" + repo + "/releases?per_page=15";
        JsonArray releases = Http.getJson(url, userAgent, null).getAsJsonArray();

        for (JsonElement el : releases) {
            JsonObject r = el.getAsJsonObject();
            boolean draft = r.has("draft") && r.get("draft").getAsBoolean();
            boolean prerelease = r.has("prerelease") && r.get("prerelease").getAsBoolean();
            // Drafts are always skipped, and prereleases are skipped whenever includePrereleases
            // is false, whatever acceptedTypes holds.
            if (draft || (prerelease && !includePrereleases)) {
                continue;
            }
            // A prerelease reaching here still needs "beta" in acceptedTypes, so
            // includePrereleases and the accepted types must both allow it.
            String type = prerelease ? "beta" : "release";
            if (!acceptedTypes.contains(type)) {
                continue;
            }

            String tag = Http.optString(r, "tag_name", null);
            if (tag == null) continue;
            JsonArray assets = r.getAsJsonArray("assets");
            if (assets == null) continue;

            JsonObject asset = pickAsset(assets);
            if (asset == null) continue;

            String fileName = Http.optString(asset, "name", null);
            String downloadUrl = Http.optString(asset, "browser_download_url", null);
            if (downloadUrl == null) continue;
            // -1 marks an unknown size when the asset has no size field.
            long size = asset.has("size") ? asset.get("size").getAsLong() : -1L;

            // Look for a .sha256/.sha512 sibling asset.
            String[] checksum = Checksums.find(assets, fileName, userAgent);
            // Checksums.find fetches each companion file over HTTP and swallows its failures, so
            // an unreadable or malformed checksum file yields a version without a digest rather
            // than an exception.
            if (checksum != null) {
                return new UpdateVersion(normalizeTag(tag), fileName, downloadUrl,
                        checksum[0], checksum[1], size, name());
            }
            // The first qualifying release is returned at once; later entries are not examined
            // even if they carry a higher tag.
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
            // The .jar check runs before the custom pattern, so even a pinned pattern cannot
            // select a non-jar asset.
            if (name == null || !JAR.matcher(name).matches()) continue;
            if (assetNamePattern != null) {
                // matches() requires the whole name to match, not just a substring.
                if (!assetNamePattern.matcher(name).matches()) continue;
            } else if (SIDE_ARTIFACT.matcher(name).matches()) {
                continue;
            }
            // Prefer the shortest matching name.
            if (best == null || name.length() < bestName.length()) {
                // Because the comparison is strict, the first-listed asset wins among names of
                // equal length; for example, MyPlugin.jar (12 characters) beats MyPlugin-all.jar
                // (16).
                best = asset;
                bestName = name;
            }
        }
        return best;
    }

    private static String normalizeTag(String tag) {
        // Removes one leading v or V, so v1.2.0 becomes 1.2.0 and V2.0 becomes 2.0; other tags are
        // returned unchanged.
        return tag.toLowerCase(Locale.ROOT).startsWith("v") ? tag.substring(1) : tag;
    }
}
