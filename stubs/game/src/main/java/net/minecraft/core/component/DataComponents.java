// Stand-in for Minecraft's DataComponents: the item components the mod checks.
package net.minecraft.core.component;

public final class DataComponents {
    /** Melee weapon: the value is the item's attack speed in attacks per second. */
    public static final DataComponentType<Float> WEAPON = new DataComponentType<>("weapon");
    /** Mining tool: the value is its mining speed. */
    public static final DataComponentType<Float> TOOL = new DataComponentType<>("tool");
    /** Charged spear attack: the value is its charge time in ticks. */
    public static final DataComponentType<Integer> KINETIC_WEAPON = new DataComponentType<>("kinetic_weapon");
    /** Enchantment count; any makes the item glint. */
    public static final DataComponentType<Integer> ENCHANTMENTS = new DataComponentType<>("enchantments");

    private DataComponents() {
    }
}
