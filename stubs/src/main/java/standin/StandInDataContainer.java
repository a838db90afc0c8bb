// Part of the stand-in of the Paper server (tests and launcher only).
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** A persistent data container: each value is kept in its primitive form (immutable for the stand-in's types). */
public final class StandInDataContainer implements PersistentDataContainer, PersistentDataAdapterContext {

    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override
    public synchronized <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // A null key or value throws NullPointerException here, where Paper throws
        // IllegalArgumentException.
        Objects.requireNonNull(key, "key");
        values.put(key, type.toPrimitive(Objects.requireNonNull(value, "value"), this));
    }

    @Override
    public synchronized <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getPrimitiveType().isInstance(values.get(key));
    }

    @Override
    public synchronized boolean has(NamespacedKey key) {
        return values.containsKey(key);
    }

    @Override
    public synchronized void remove(NamespacedKey key) {
        values.remove(key);
    }

    /** A copy (for meta clones). */
    public synchronized StandInDataContainer copy() {
        StandInDataContainer c = new StandInDataContainer();
        c.values.putAll(values);
        return c;
    }

    private synchronized Map<NamespacedKey, Object> snapshot() {
        return new LinkedHashMap<>(values);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInDataContainer c && c.snapshot().equals(snapshot());
    }

    @Override
    public synchronized int hashCode() {
        return values.keySet().hashCode();
    }
}
