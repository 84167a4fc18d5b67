// Stand-in for Minecraft's Items: a small item registry of weapons, tools and plain items.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;

public final class Items {
    public static final Item AIR = register("air", new Item());
    public static final Item STICK = register("stick", new Item());
    public static final Item IRON_SWORD = sword("iron_sword");
    public static final Item GOLDEN_SWORD = sword("golden_sword");
    public static final Item DIAMOND_SWORD = sword("diamond_sword");
    public static final Item NETHERITE_SWORD = sword("netherite_sword");
    public static final Item IRON_AXE = register("iron_axe", new Item().tag(ItemTags.AXES).component(DataComponents.TOOL, 6.0f).component(DataComponents.WEAPON, 0.9f));
    public static final Item IRON_HOE = register("iron_hoe", new Item().tag(ItemTags.HOES).component(DataComponents.TOOL, 6.0f));
    public static final Item TRIDENT = register("trident", new Item().tag(ItemTags.TRIDENT_ENCHANTABLE).component(DataComponents.WEAPON, 1.1f));
    public static final Item MACE = register("mace", new Item().tag(ItemTags.MACE_ENCHANTABLE).component(DataComponents.WEAPON, 0.6f));
    public static final Item IRON_SPEAR = register("iron_spear", new Item().tag(ItemTags.SPEARS).component(DataComponents.KINETIC_WEAPON, 14));
    public static final Item SHEARS = register("shears", new Item().component(DataComponents.TOOL, 1.5f));

    private Items() {
    }

    /**
     * Swords store attack speed 1.6 as a float under WEAPON, so Player waits 20 / 1.6 = 12.5 ticks
     * for a full swing; real Minecraft derives it from the attack-speed attribute and the item's
     * modifiers.
     */
    private static Item sword(String name) {
        return register(name, new Item().tag(ItemTags.SWORDS).component(DataComponents.WEAPON, 1.6f));
    }

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(name), item);
    }
}
