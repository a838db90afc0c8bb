// Part of the stand-in of the Paper server (tests and launcher only).
package standin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;

/** A registry of the constants (public static final fields) that a type declares, by their keys. */
public final class StandInRegistry<T extends Keyed> implements Registry<T> {

    private final Class<T> type;
    private Map<NamespacedKey, T> values;

    public StandInRegistry(Class<T> type) {
        this.type = type;
    }

    private synchronized Map<NamespacedKey, T> values() {
        if (values == null) {
            values = new LinkedHashMap<>();
            for (Field field : type.getFields()) {
                int mod = field.getModifiers();
                // Only constants declared with exactly this type are listed; the server's
                // registries hold every registered value.
                if (Modifier.isStatic(mod) && Modifier.isFinal(mod) && field.getType() == type) {
                    try {
                        T value = type.cast(field.get(null));
                        values.put(value.getKey(), value);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return values;
    }

    @Override
    public T get(NamespacedKey key) {
        return values().get(key);
    }

    @Override
    public Iterator<T> iterator() {
        return values().values().iterator();
    }
}
