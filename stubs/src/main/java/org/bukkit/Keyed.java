// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit;

/** Something identified by a {@link NamespacedKey}. */
public interface Keyed {

    NamespacedKey getKey();
}
