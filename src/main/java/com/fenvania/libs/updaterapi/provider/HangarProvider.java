/*
 * Fetches the first page of up to 25 versions of an author/slug project from the Hangar API. It
 * returns the highest version by Versions.compare among those whose channel is accepted and which
 * offer a PAPER download. The channel name, lowercased, serves as the type, and a version without
 * channel information counts as release. The download URL comes from downloadUrl or else
 * externalUrl, while fileInfo supplies the file name, SHA-256 hash and size when it is present.
 * minecraftVersion plays no part in the selection.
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
 * Reads PaperMC Hangar (hangar.papermc.io).
 */
public final class HangarProvider implements UpdateProvider {

    private final String author;
    private final String slug;
    private final String userAgent;

    public HangarProvider(String author, String slug, String userAgent) {
        this.author = author;
        this.slug = slug;
        this.userAgent = userAgent;
    }

    @Override
    public String name() {
        return "Hangar";
    }

    @Override
    public UpdateVersion fetchLatest(String minecraftVersion, Set<String> acceptedTypes) throws Exception {
        String projectId = author + "/" + slug;
        // Only this single page is read; versions beyond the first 25 are never requested.
        String url = "https://hangar.papermc.io/api/v1/projects/" + projectId + "/versions?limit=25&offset=0";

        JsonObject page = Http.getJson(url, userAgent, null).getAsJsonObject();
        JsonArray result = page.getAsJsonArray("result");
        if (result == null) return null;

        UpdateVersion best = null;
        for (JsonElement el : result) {
            JsonObject v = el.getAsJsonObject();
            // Lowercasing lets a channel named Beta or RELEASE match the lowercase names in
            // acceptedTypes.
            String channel = optChannelName(v).toLowerCase(Locale.ROOT);
            if (!acceptedTypes.contains(channel)) continue;

            JsonObject downloads = v.getAsJsonObject("downloads");
            if (downloads == null) continue;
            // Only the PAPER platform download is used.
            JsonObject paper = downloads.getAsJsonObject("PAPER");
            if (paper == null) continue;
            String downloadUrl = Http.optString(paper, "downloadUrl", null);
            if (downloadUrl == null) {
                // Fallback: external URL for plugins hosted off-Hangar.
                downloadUrl = Http.optString(paper, "externalUrl", null);
            }
            String fileName = null;
            String sha256 = null;
            // Without fileInfo, the file name and hash stay null and the size stays -1.
            JsonObject fileInfo = paper.getAsJsonObject("fileInfo");
            if (fileInfo != null) {
                fileName = Http.optString(fileInfo, "name", null);
                sha256 = Http.optString(fileInfo, "sha256Hash", null);
            }
            long size = fileInfo != null && fileInfo.has("sizeBytes")
                    ? fileInfo.get("sizeBytes").getAsLong() : -1L;
            String versionNumber = Http.optString(v, "name", null);
            // The version name and URL are checked only after fileInfo is read; a version with
            // neither downloadUrl nor externalUrl is dropped here.
            if (versionNumber == null || downloadUrl == null) continue;
            // Builds a name from slug and version, e.g. slug myplugin and version 2.1.0 give
            // myplugin-2.1.0.jar.
            if (fileName == null) fileName = slug + "-" + versionNumber + ".jar";

            UpdateVersion candidate = new UpdateVersion(
                    versionNumber, fileName, downloadUrl,
                    sha256, sha256 != null ? "SHA-256" : null, size, name());
            // A tie keeps the version listed earlier in the page.
            if (best == null || Versions.compare(candidate.versionNumber(), best.versionNumber()) > 0) {
                best = candidate;
            }
        }
        return best;
    }

    private static String optChannelName(JsonObject v) {
        JsonObject channel = v.getAsJsonObject("channel");
        // A missing channel object, or a missing name within it, both yield release.
        if (channel == null) return "release";
        return Http.optString(channel, "name", "release");
    }
}
