package com.fenvania.libs.updaterapi.internal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Finds checksums shipped as a {@code <jar>.sha256} / {@code .sha512} companion asset
 * next to a release jar.
 */
public final class Checksums {

    /**
     * Accepts only a 64- or 128-character hex digest, the lengths of SHA-256 and SHA-512; anything
     * else is ignored.
     */
    private static final Pattern HEX = Pattern.compile("^[0-9a-fA-F]{64}$|^[0-9a-fA-F]{128}$");

    private Checksums() {
    }

    /**
     * Looks for a sibling checksum asset next to {@code jarName} in a release's asset
     * list. Prefers SHA-512 when present, else SHA-256.
     *
     * @return {@code [hexDigest, algorithmName]} e.g. {@code ["ab12…", "SHA-256"]},
     * or {@code null} if none found.
     */
    public static String[] find(JsonArray assets, String jarName, String userAgent) {
        // SHA-512 is listed first, so it wins whenever both companion files exist and parse.
        String[][] candidates = {
                {".sha512", "SHA-512"},
                {".sha256", "SHA-256"},
        };
        for (String[] candidate : candidates) {
            String expectedName = jarName.concat(candidate[0]);
            for (JsonElement element : assets) {
                JsonObject asset = element.getAsJsonObject();
                if (!expectedName.equalsIgnoreCase(Http.optString(asset, "name", null))) {
                    continue;
                }
                String url = Http.optString(asset, "browser_download_url", null);
                if (url == null) {
                    continue;
                }
                // A failed download, or a body whose first token is not a hex digest, moves on to
                // the next asset instead of aborting.
                try {
                    String body = Http.getText(url, userAgent).trim();
                    // Companion files are usually "<hash>  <filename>" or just "<hash>".
                    String hash = body.split("\\s+")[0];
                    if (HEX.matcher(hash).matches()) {
                        return new String[]{hash.toLowerCase(Locale.ROOT), candidate[1]};
                    }
                } catch (Exception ignored) {
                    // try next asset
                }
            }
        }
        return null;
    }
}
