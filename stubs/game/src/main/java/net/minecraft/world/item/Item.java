// Stand-in for Minecraft's Item: an item type with its tags and default components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.tags.TagKey;

public class Item {
    final Set<TagKey<Item>> tags = new HashSet<>();
    final Map<DataComponentType<?>, Object> components = new HashMap<>();

    @SafeVarargs
    public final Item tag(TagKey<Item>... keys) {
        tags.addAll(Set.of(keys));
        return this;
    }

    public <T> Item component(DataComponentType<T> type, T value) {
        components.put(type, value);
        return this;
    }
}
