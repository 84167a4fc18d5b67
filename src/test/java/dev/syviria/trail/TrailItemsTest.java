/*
 * Checks TrailItems against real item stacks: the category each item falls in, whether it trails
 * under the category toggles and the blacklist or whitelist, and the colour it draws with. Config
 * fields are changed in place on TrailConfig.INSTANCE and mostly set back within each test.
 */
package dev.syviria.trail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.syviria.TestGame;
import dev.syviria.config.TrailConfig;
import dev.syviria.config.TrailLook;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 10's rules: which held items trail, and in which colour. */
class TrailItemsTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
    }

    private static ItemStack stack(Item item) {
        return new ItemStack(item);
    }

    @Test
    void categoriesByTagComponentAndItem() {
        assertEquals(TrailItems.Category.SWORDS, TrailItems.category(stack(Items.IRON_SWORD)));
        assertEquals(TrailItems.Category.AXES, TrailItems.category(stack(Items.IRON_AXE)));
        assertEquals(TrailItems.Category.HOES, TrailItems.category(stack(Items.IRON_HOE)));
        assertEquals(TrailItems.Category.TRIDENT, TrailItems.category(stack(Items.TRIDENT)));
        assertEquals(TrailItems.Category.MACE, TrailItems.category(stack(Items.MACE)));
        assertEquals(TrailItems.Category.SPEARS, TrailItems.category(stack(Items.IRON_SPEAR)));
        assertEquals(TrailItems.Category.OTHER, TrailItems.category(stack(Items.SHEARS)));
        // A stick has no category, so category gives null.
        assertNull(TrailItems.category(stack(Items.STICK)));
        assertFalse(TrailItems.isTrailItem(ItemStack.EMPTY));
    }

    @Test
    void togglesAndTheItemList() {
        TrailConfig config = TrailConfig.INSTANCE;
        config.categories.swords = false;
        assertFalse(TrailItems.isTrailItem(stack(Items.IRON_SWORD)));
        config.categories.swords = true;

        config.listMode = TrailConfig.ListMode.BLACKLIST;
        config.itemList.add("minecraft:iron_sword");
        config.validate();
        assertFalse(TrailItems.isTrailItem(stack(Items.IRON_SWORD)));
        assertTrue(TrailItems.isTrailItem(stack(Items.GOLDEN_SWORD)));

        config.listMode = TrailConfig.ListMode.WHITELIST;
        config.itemList.add("minecraft:stick");
        config.validate();
        // A whitelisted item trails even though category gives null for it.
        assertTrue(TrailItems.isTrailItem(stack(Items.STICK)), "a listed item trails whatever its category");
        config.listMode = TrailConfig.ListMode.OFF;
        // With the list off, the stick's missing category means no trail.
        assertFalse(TrailItems.isTrailItem(stack(Items.STICK)));
    }

    @Test
    void coloursFromMaterialGlintAndCustomMode() {
        assertEquals(0xFFFFFF, TrailItems.color(stack(Items.SHEARS)), "no known material");
        // Red: 0x4F (79) + 0.65 × (0xB4 (180) − 79) = 144.65, expected as 0x90 (144), so the mix
        // drops the fraction; green 154.2 gives 0x9A and blue 246.25 gives 0xF6.
        assertEquals(0x909AF6, TrailItems.color(stack(Items.DIAMOND_SWORD).set(DataComponents.ENCHANTMENTS, 1)),
                "diamond's #4FF0E6 mixed 65% towards the glint's #B46CFF");

        TrailLook look = TrailConfig.INSTANCE.look;
        look.colorMode = TrailLook.ColorMode.CUSTOM;
        look.setCustomColor(0x123456);
        // In CUSTOM mode the set colour replaces the diamond material colour.
        assertEquals(0x123456, TrailItems.color(stack(Items.DIAMOND_SWORD)));
        look.colorMode = TrailLook.ColorMode.AUTO;
    }
}
