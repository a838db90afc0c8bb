package com.fenvania.libs.updaterapi.internal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;

/**
 * Small HTTP helpers on the JDK client. TLS and name resolution are the JDK's defaults, and plain
 * {@code http://} URLs work too.
 */
public final class Http {

    /**
     * One shared client for all requests; the JDK client is thread-safe and reuses connections.
     * Redirect.NORMAL follows redirects except from https to http.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    private Http() {
    }

    /** GETs {@code url} and parses the body as JSON. Throws on a status other than 2xx. */
    public static JsonElement getJson(String url, String userAgent, Map<String, String> extraHeaders)
            throws IOException, InterruptedException {
        HttpRequest.Builder request = request(url, userAgent, Duration.ofSeconds(30))
                .header("Accept", "application/json");
        if (extraHeaders != null) {
            extraHeaders.forEach(request::header);
        }
        return JsonParser.parseString(send(request.build(), HttpResponse.BodyHandlers.ofString(), url));
    }

    /** GETs {@code url} as text. Throws on a status other than 2xx. */
    public static String getText(String url, String userAgent) throws IOException, InterruptedException {
        return send(request(url, userAgent, Duration.ofSeconds(30)).build(), HttpResponse.BodyHandlers.ofString(), url);
    }

    /** Writes the body of {@code url} to {@code target}. Throws on a status other than 2xx. */
    public static void download(String url, String userAgent, Path target) throws IOException, InterruptedException {
        // The timeout is longer than for the JSON calls because this request fetches a whole jar.
        // The body is written to target before the status is checked, so after a non-2xx status
        // target holds the error body; AutoUpdater's finally deletes it.
        send(request(url, userAgent, Duration.ofMinutes(5)).build(), HttpResponse.BodyHandlers.ofFile(target), url);
    }

    /** The string at {@code key}, or {@code def} when the key is missing or JSON null. */
    public static String optString(JsonObject obj, String key, String def) {
        JsonElement value = obj == null ? null : obj.get(key);
        // Numbers and booleans come back as their text.
        return value == null || value.isJsonNull() ? def : value.getAsString();
    }

    private static HttpRequest.Builder request(String url, String userAgent, Duration timeout) {
        // URI.create throws IllegalArgumentException for a malformed URL; inside AutoUpdater.stage
        // that ends as FAILED.
        return HttpRequest.newBuilder(URI.create(url)).timeout(timeout).header("User-Agent", userAgent).GET();
    }

    private static <T> T send(HttpRequest request, HttpResponse.BodyHandler<T> handler, String url)
            throws IOException, InterruptedException {
        HttpResponse<T> response = CLIENT.send(request, handler);
        // Rejects anything outside 200..299; e.g. 304 / 100 = 3.
        if (response.statusCode() / 100 != 2) {
            throw new IOException("HTTP " + response.statusCode() + " from " + url);
        }
        return response.body();
    }
}
