// Stand-in for Minecraft's ItemStack: an item with a count and its own components over the item's.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.TagKey;

import org.jspecify.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private final int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItem().tags.contains(tag);
    }

    /**
     * Returns this stack for chaining, whereas Minecraft's ItemStack.set returns the component's
     * previous value.
     */
    public <T> ItemStack set(DataComponentType<T> type, T value) {
        components.put(type, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<T> type) {
        Object own = components.get(type);
        return (T) (own != null ? own : getItem().components.get(type));
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    /** Enchanted items glint. */
    public boolean hasFoil() {
        // Only an enchantment count decides the glint here; Minecraft's ItemStack also honours a
        // glint override component and items that glint on their own.
        Integer enchantments = get(DataComponents.ENCHANTMENTS);
        return enchantments != null && enchantments > 0;
    }

    @Override
    public String toString() {
        return getCount() + " " + net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(getItem());
    }
}
