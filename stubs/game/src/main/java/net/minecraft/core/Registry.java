// Stand-in for Minecraft's Registry: ids to values and back.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();
    private final Identifier defaultKey;

    public Registry(Identifier defaultKey) {
        this.defaultKey = defaultKey;
    }

    public <V extends T> V register(Identifier id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    /** The value's id; unregistered values answer the default key, as a defaulted registry does. */
    public Identifier getKey(T value) {
        return byValue.getOrDefault(value, defaultKey);
    }
}
