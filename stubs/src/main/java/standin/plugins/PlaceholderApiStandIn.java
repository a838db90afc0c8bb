// Part of the stand-in of PlaceholderAPI (tests and launcher only).
package standin.plugins;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

/** The registered expansions and the placeholder replacement. */
public final class PlaceholderApiStandIn {

    private static final Pattern PLACEHOLDER = Pattern.compile("%([A-Za-z0-9-]+)_([^%]+)%");
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();

    private PlaceholderApiStandIn() {
    }

    /** Forgets every expansion (called when a run enables PlaceholderAPI). */
    public static void reset() {
        EXPANSIONS.clear();
    }

    public static boolean register(PlaceholderExpansion expansion) {
        String id = expansion.getIdentifier();
        if (id == null || id.isEmpty()) {
            return false;
        }
        EXPANSIONS.put(id.toLowerCase(Locale.ROOT), expansion);
        return true;
    }

    /** Replaces each %identifier_params% through the expansion's onRequest; unknown or null results stay as written. */
    public static String resolve(OfflinePlayer player, String text) {
        return PLACEHOLDER.matcher(text).replaceAll(m -> {
            PlaceholderExpansion expansion = EXPANSIONS.get(m.group(1).toLowerCase(Locale.ROOT));
            String value = expansion == null ? null : expansion.onRequest(player, m.group(2));
            return Matcher.quoteReplacement(value != null ? value : m.group());
        });
    }
}
