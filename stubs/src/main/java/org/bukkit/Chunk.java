// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit;

import org.bukkit.persistence.PersistentDataHolder;

/** A 16x16 column of a world; its data container keeps what plugins store in it. */
public interface Chunk extends PersistentDataHolder {
}
