/*
 * Tests the update library against a local HTTP server started before each test on a free port.
 * The server answers each request path from the served map and returns 404 for any other path. One
 * test checks that a notifier's first tick finds a newer release through the releases API and that
 * version comparison works part by part. The other stages a download into an update folder and
 * checks its hash.
 */
package com.fenvania.libs.updaterapi;

import com.fenvania.libs.updaterapi.provider.CodebergProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class UpdaterTest {

    @TempDir
    Path tmp;
    private final Map<String, byte[]> served = new ConcurrentHashMap<>();
    private HttpServer http;
    private String base;

    @BeforeEach
    void serve() throws Exception {
        // Port 0 lets the system choose a free port; base is then built from the port actually
        // bound.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = served.get(exchange.getRequestURI().getPath());
            // A length of -1 means the response has no body, which is what a 404 sends here.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @AfterEach
    void stop() {
        http.stop(0);
    }

    @Test
    void notifierFindsNewerReleaseOnFirstTick() {
        served.put("/api/v1/repos/fen/vania/releases", ("[{\"tag_name\":\"v1.10\",\"assets\":[{\"name\":\"FenvaNia.jar\","
                + "\"browser_download_url\":\"" + base + "/FenvaNia.jar\",\"size\":3}]}]").getBytes(StandardCharsets.UTF_8));
        UpdaterAPI api = UpdaterAPI.builder("1.9", "test")
                .addProvider(new CodebergProvider(base, "fen", "vania", "test", false)).build();
        List<UpdateVersion> found = new ArrayList<>();
        // With a zero initial delay, this one direct tick call already performs the check.
        UpdateNotifier.builder(api).initialDelay(Duration.ZERO).onUpdate(found::add).build().tick();

        assertEquals("1.10", found.get(0).versionNumber());
        assertEquals(base + "/FenvaNia.jar", found.get(0).downloadUrl());
        // Parts compare as numbers, so 1.10 is above 1.9, and a RELEASE suffix ranks above a beta
        // of the same number.
        assertTrue(Versions.compare("1.10", "1.9") > 0);
        assertTrue(Versions.compare("1.4.0-RELEASE", "1.4.0-beta.2") > 0);
    }

    @Test
    void stageDownloadsOnceUnderRunningJarNameAndRefusesWrongHash() throws Exception {
        byte[] jar = "new FenvaNia jar".getBytes(StandardCharsets.UTF_8);
        served.put("/FenvaNia-2.0.jar", jar);
        String sha = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-512").digest(jar));
        File running = tmp.resolve("plugins/FenvaNia-1.0.jar").toFile();
        File update = tmp.resolve("plugins/update").toFile();
        AutoUpdater updater = new AutoUpdater(UpdaterAPI.builder("1.0", "test").build(), "test");
        UpdateVersion version = new UpdateVersion("2.0", "FenvaNia-2.0.jar", base + "/FenvaNia-2.0.jar",
                sha, "SHA-512", jar.length, "test");

        // Staging writes into the update folder under the running jar's file name,
        // FenvaNia-1.0.jar, not the asset name.
        assertEquals(AutoUpdater.Status.STAGED, updater.stage(version, running, update).status());
        assertArrayEquals(jar, Files.readAllBytes(update.toPath().resolve("FenvaNia-1.0.jar")));
        // A second stage of the same version finds the file in place and reports ALREADY_STAGED
        // instead of downloading again.
        assertEquals(AutoUpdater.Status.ALREADY_STAGED, updater.stage(version, running, update).status());

        File other = tmp.resolve("other").toFile();
        // Every occurrence of the first hex digit is swapped for a or b, whichever differs from
        // it, so the expected hash no longer matches.
        UpdateVersion forged = new UpdateVersion("2.0", "FenvaNia-2.0.jar", version.downloadUrl(),
                sha.replace(sha.charAt(0), sha.charAt(0) == 'a' ? 'b' : 'a'), "SHA-512", jar.length, "test");
        assertEquals(AutoUpdater.Status.FAILED, updater.stage(forged, running, other).status());
        // File.list gives null for a missing folder, so an empty array shows the folder exists and
        // the refused download left nothing in it.
        assertArrayEquals(new String[0], other.list());
    }
}
