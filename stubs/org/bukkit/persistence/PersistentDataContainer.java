// Stand-in for the Paper API's PersistentDataContainer: typed values kept under namespaced keys.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public final class PersistentDataContainer {

    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <C> C getOrDefault(NamespacedKey key, PersistentDataType<?, C> type, C def) {
        Object value = values.get(key);
        return type.type().isInstance(value) ? type.type().cast(value) : def;
    }

    /**
     * The type is ignored and the value is stored as given, unlike Paper, which converts it
     * through the type.
     */
    public <C> void set(NamespacedKey key, PersistentDataType<?, C> type, C value) {
        values.put(key, value);
    }
}
