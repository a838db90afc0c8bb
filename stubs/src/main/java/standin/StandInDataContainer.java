// Part of the stand-in of the Paper server (tests and launcher only).
package standin;

import java.lang.reflect.Array;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** A persistent data container: each value is kept in its primitive form (arrays copied). */
public final class StandInDataContainer implements PersistentDataContainer, PersistentDataAdapterContext {

    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override
    public synchronized <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        Objects.requireNonNull(key, "key");
        values.put(key, copy(type.toPrimitive(Objects.requireNonNull(value, "value"), this)));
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
    public synchronized Set<NamespacedKey> getKeys() {
        return new LinkedHashSet<>(values.keySet());
    }

    @Override
    public synchronized void remove(NamespacedKey key) {
        values.remove(key);
    }

    /** A deep copy (for meta clones). */
    public synchronized StandInDataContainer copy() {
        StandInDataContainer c = new StandInDataContainer();
        values.forEach((k, v) -> c.values.put(k, copy(v)));
        return c;
    }

    private static Object copy(Object value) {
        if (value != null && value.getClass().isArray()) {
            int n = Array.getLength(value);
            Object out = Array.newInstance(value.getClass().getComponentType(), n);
            System.arraycopy(value, 0, out, 0, n);
            return out;
        }
        return value instanceof StandInDataContainer c ? c.copy() : value;
    }

    @Override
    public synchronized boolean equals(Object o) {
        if (!(o instanceof StandInDataContainer c) || !c.getKeys().equals(values.keySet())) {
            return false;
        }
        for (Map.Entry<NamespacedKey, Object> e : values.entrySet()) {
            if (!Objects.deepEquals(e.getValue(), c.raw(e.getKey()))) {
                return false;
            }
        }
        return true;
    }

    private synchronized Object raw(NamespacedKey key) {
        return values.get(key);
    }

    @Override
    public synchronized int hashCode() {
        return values.keySet().hashCode();
    }
}
