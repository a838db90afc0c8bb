// Part of the stand-in of the Paper server (tests and launcher only).
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

/** Values stored under keys; each value is kept in the primitive form of its data type. */
public interface PersistentDataContainer {

    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    /** True if a value of that type's primitive form is stored under the key. */
    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);

    boolean has(NamespacedKey key);

    void remove(NamespacedKey key);
}
