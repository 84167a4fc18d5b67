package dev.syviria.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.terraformersmc.modmenu.ModMenu;

import dev.syviria.TestGame;
import dev.syviria.config.ShareCodes;
import dev.syviria.config.TrailConfig;
import dev.syviria.config.TrailLook;
import dev.syviria.trail.TrailDemo;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 9: the config screen, driven by real mouse and key events. */
class ConfigScreenTest {
    private static Minecraft client;

    @BeforeAll
    static void boot() {
        client = TestGame.boot();
        TestGame.join(Items.DIAMOND_SWORD);
    }

    private static void click(double x, double y) {
        client.mouseHandler.click(x, y);
        client.renderGui(0, 0);
    }

    private static void tab(int index) {
        click(20, 28 + index * 20 + 9);
    }

    private static void type(String text) {
        for (char c : text.toCharArray()) client.keyboardHandler.charTyped(c, 0);
    }

    private static void key(int scancode) {
        client.keyboardHandler.keyPress(scancode, 0);
        client.keyboardHandler.keyRelease(scancode);
    }

    @SuppressWarnings("unchecked")
    private static Control control(Class<? extends Control> type) throws ReflectiveOperationException {
        Field field = SyviriaScreen.class.getDeclaredField("controls");
        field.setAccessible(true);
        return ((List<Control>) field.get(client.screen)).stream().filter(type::isInstance).findFirst().orElseThrow();
    }

    @Test
    void aClickChangesASettingDoneWritesItAndCancelRestores() {
        TestGame.press("key.syviria.open_config", 14);
        assertInstanceOf(SyviriaScreen.class, client.screen);
        assertTrue(TrailDemo.isActive(), "the live demo swing plays while the screen is open");
        client.renderGui(0, 0);
        tab(5);
        click(200, 36);
        assertTrue(TrailConfig.INSTANCE.lowDetail);
        click(20, client.screen.height - 15);
        assertNull(client.screen);
        assertFalse(TrailDemo.isActive());
        assertTrue(TestGame.read("config/syviria.json").contains("\"lowDetail\": true"));

        client.setScreen(ModMenu.getConfigScreen("syviria", null));
        client.renderGui(0, 0);
        tab(5);
        click(200, 36);
        assertFalse(TrailConfig.INSTANCE.lowDetail);
        click(client.screen.width / 4 + 90, client.screen.height - 15);
        assertTrue(TrailConfig.INSTANCE.lowDetail, "Cancel restores the settings from when the screen opened");
    }

    @Test
    void theColourPickersHexFieldSetsTheCustomColour() throws ReflectiveOperationException {
        client.setScreen(new SyviriaScreen(null));
        client.renderGui(0, 0);
        tab(2);
        Control mode = control(Controls.Choice.class);
        click(mode.x + client.font.width("Auto") + 16, mode.y + 18);
        assertEquals(TrailLook.ColorMode.CUSTOM, TrailConfig.INSTANCE.look.colorMode);
        Control swatch = control(Controls.ColorSwatch.class);
        click(swatch.x + swatch.width - 10, swatch.y + 6);
        for (int i = 0; i < 7; i++) key(42);
        type("#12AB34");
        assertEquals(0x12AB34, TrailConfig.INSTANCE.look.customColorRgb(), "a complete hex code applies at once");
        key(42);
        type("Z");
        assertEquals(0x12AB34, TrailConfig.INSTANCE.look.customColorRgb(), "a partial or non-hex entry changes nothing");
        key(40);
        assertEquals(List.of(TrailConfig.hex(TrailConfig.INSTANCE.look.customColorRgb())), TrailConfig.INSTANCE.recentColors,
                "Enter accepts the colour into the recent colours");
        client.setScreen(null);
    }

    @Test
    void theItemListRefusesABadId() throws ReflectiveOperationException {
        client.setScreen(new SyviriaScreen(null));
        client.renderGui(0, 0);
        tab(4);
        TrailConfig.INSTANCE.listMode = TrailConfig.ListMode.WHITELIST;
        Control buttons = control(Controls.Buttons.class);
        while (buttons.y + buttons.height > client.screen.height - 46) {
            client.mouseHandler.scroll(100, 100, -1);
            client.renderGui(0, 0);
        }
        click(buttons.x + buttons.width - 10, buttons.y + 8);
        type("stone sword!");
        key(40);
        assertTrue(TrailConfig.INSTANCE.itemList.isEmpty());
        click(buttons.x + buttons.width - 10, buttons.y + 8);
        type("diamond_axe");
        key(40);
        assertEquals(List.of("minecraft:diamond_axe"), TrailConfig.INSTANCE.itemList);
        TrailConfig.INSTANCE.listMode = TrailConfig.ListMode.OFF;
        client.setScreen(null);
    }

    @Test
    void shareCodesRoundTripAndBrokenCodesAreRejected() {
        TrailLook look = TrailLook.defaults();
        look.profile = "syviria:neon";
        look.trailLength = 21;
        look.colorMode = TrailLook.ColorMode.CUSTOM;
        look.setCustomColor(0x336699);
        String code = ShareCodes.encode(look);
        assertTrue(code.startsWith(ShareCodes.PREFIX));
        TrailLook back = ShareCodes.decode("  " + code + "\n");
        assertEquals("syviria:neon", back.profile);
        assertEquals(21, back.trailLength);
        assertEquals(0x336699, back.customColorRgb());
        assertEquals(TrailLook.defaults().opacity, back.opacity);

        assertNull(ShareCodes.decode("hello"));
        assertNull(ShareCodes.decode(ShareCodes.PREFIX + "!!!"));
        assertNull(ShareCodes.decode(code.substring(0, code.length() - 6)));
        assertNull(ShareCodes.decode(ShareCodes.PREFIX + "A".repeat(5000)));
        assertEquals(0x00FF88, TrailConfig.parseColor("0x00ff88"));
        assertNull(TrailConfig.parseColor("#FFF"));
    }
}
