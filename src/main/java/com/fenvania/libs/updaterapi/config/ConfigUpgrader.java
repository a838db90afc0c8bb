package com.fenvania.libs.updaterapi.config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Edits the top-level {@code version: N} marker of a raw config text. */
public final class ConfigUpgrader {

    /**
     * MULTILINE makes ^ match at every line start; only an unindented line matches, so nested keys
     * named version are left alone.
     */
    private static final Pattern VERSION = Pattern.compile("^version:\\s*(\\d+)", Pattern.MULTILINE);
    /** The comment and blank lines at the top of a file. */
    private static final Pattern HEADER = Pattern.compile("\\A(?:[ \\t]*(?:#[^\\n]*)?\\n)*");

    private ConfigUpgrader() {
    }

    /**
     * Sets the marker to {@code version}, keeping the rest of its line. A text without a marker gets
     * one after its leading comments.
     */
    public static String setVersion(String text, int version) {
        Matcher m = VERSION.matcher(text);
        if (m.find()) {
            return text.substring(0, m.start(1)) + version + text.substring(m.end(1));
        }
        Matcher header = HEADER.matcher(text);
        // HEADER can match an empty prefix, so a text with no leading comments gets the marker at
        // position 0.
        int at = header.lookingAt() ? header.end() : 0;
        return text.substring(0, at) + "version: " + version + "\n" + text.substring(at);
    }
}
