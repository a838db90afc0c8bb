/*
 * Checks that upgrading a version 1 config to the version 2 template adds the new keys with their
 * comments and blank line. It also checks that the user's own value and inline comment are kept
 * and that the original text is saved to config.yml.bak. The map passed to upgrade holds the
 * default text for each version number.
 */
package com.fenvania.libs.updaterapi;

import com.fenvania.libs.updaterapi.config.VersionedUpgrader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ConfigUpgradeTest {

    @Test
    void versionOneFileGetsNewKeysAndKeepsUserValues(@TempDir Path tmp) throws Exception {
        String v1 = "# FenvaNia\nversion: 1\nmoney:\n  rate: 1.0\n";
        String v2 = "# FenvaNia\nversion: 2\nmoney:\n  rate: 1.0\n  # Most per hour\n  cap: 100\n\n# Chat titles\nchat:\n  enabled: true\n";
        String user = "# FenvaNia\nversion: 1\nmoney:\n  rate: 2.5 # mine\n";
        Path file = tmp.resolve("config.yml");
        Files.writeString(file, user);

        VersionedUpgrader.Result result = VersionedUpgrader.upgrade(file, Map.of(1, v1, 2, v2));

        assertNull(result.failure());
        assertEquals("# FenvaNia\nversion: 2\nmoney:\n  rate: 2.5 # mine\n  # Most per hour\n  cap: 100\n\n# Chat titles\nchat:\n  enabled: true\n",
                Files.readString(file));
        assertEquals(user, Files.readString(tmp.resolve("config.yml.bak")));
    }
}
