// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.event;

/** Marker for classes holding {@link EventHandler} methods. */
public interface Listener {
}
