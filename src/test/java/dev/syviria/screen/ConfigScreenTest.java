/*
 * Boots a test client holding a diamond sword and drives the config screen only through the
 * client's mouse and keyboard handlers. It then checks TrailConfig.INSTANCE, the written config
 * file and the text the screen paints. Each click is followed by a rendered frame. Controls and
 * popups are found by reading SyviriaScreen's private fields through reflection, and a control is
 * scrolled into the band between y 28 and 46 pixels above the bottom before it is clicked. All
 * tests share one client and the single TrailConfig instance, so each closes its screen with
 * setScreen(null) and sets back by hand the fields it changed directly.
 */
package dev.syviria.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.terraformersmc.modmenu.ModMenu;

import dev.syviria.TestGame;
import dev.syviria.config.ShareCodes;
import dev.syviria.config.ThemePresets;
import dev.syviria.config.TrailConfig;
import dev.syviria.config.TrailLook;
import dev.syviria.trail.TrailDemo;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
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
        // Renders a frame after the click, so the open screen and control positions read
        // afterwards reflect it.
        client.renderGui(0, 0);
    }

    private static void tab(int index) {
        // Tabs form a column at x 20, starting at y 28 and 20 pixels apart, and the click lands 9
        // pixels into the tab: tab(5) clicks (20, 137).
        click(20, 28 + index * 20 + 9);
    }

    private static void type(String text) {
        for (char c : text.toCharArray()) client.keyboardHandler.charTyped(c, 0);
    }

    private static void key(int scancode) {
        client.keyboardHandler.keyPress(scancode, 0);
        client.keyboardHandler.keyRelease(scancode);
    }

    private static Control control(Class<? extends Control> type) throws ReflectiveOperationException {
        return control(type, 0);
    }

    /** The {@code n}th control of a type on the page, scrolled into view with the mouse wheel first. */
    @SuppressWarnings("unchecked")
    private static Control control(Class<? extends Control> type, int n) throws ReflectiveOperationException {
        // The list is private, so it is read again on every try to pick up the positions left by
        // the last scroll.
        Field field = SyviriaScreen.class.getDeclaredField("controls");
        field.setAccessible(true);
        for (int tries = 0; ; tries++) {
            client.renderGui(0, 0);
            // orElseThrow fails the test when the page has fewer than n + 1 controls of the type.
            Control c = ((List<Control>) field.get(client.screen)).stream().filter(type::isInstance).skip(n).findFirst().orElseThrow();
            // && binds before ||, so this returns once the control lies wholly inside the band, or
            // on the try after the 41st scroll whatever its position.
            if (c.y >= 28 && c.y + c.height <= client.screen.height - 46 || tries > 40) return c;
            // Scrolls one notch, up (+1) when the control is above the band and down (−1)
            // otherwise, with the mouse at (100, 100).
            client.mouseHandler.scroll(100, 100, c.y < 28 ? 1 : -1);
        }
    }

    /** Clicks the open popup's first (confirm) or second (cancel) button. */
    private static void popupButton(boolean first) throws ReflectiveOperationException {
        Field field = SyviriaScreen.class.getDeclaredField("popup");
        field.setAccessible(true);
        // A popup must be open: with none the field is null and reading popup.x throws.
        Popup popup = (Popup) field.get(client.screen);
        // Clicks 14 pixels above the popup's bottom, 20 pixels in from its left edge for confirm
        // or from its right edge for cancel.
        click(popup.x + (first ? 20 : popup.width - 20), popup.y + popup.height - 14);
    }

    private static void typeOver(String text) {
        for (int i = 0; i < 40; i++) key(42);
        type(text);
        key(40);
    }

    /** Every text the open screen paints. */
    private static String painted() {
        StringBuilder texts = new StringBuilder();
        // Only the text calls are captured by the override; every other draw goes into this image,
        // which is discarded.
        BufferedImage image = new BufferedImage(client.screen.width, client.screen.height, BufferedImage.TYPE_INT_ARGB);
        client.screen.extractRenderStateWithTooltipAndSubtitles(new GuiGraphicsExtractor(image) {
            @Override
            public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
                texts.append(text).append('\n');
            }
        }, 0, 0, 0f);
        return texts.toString();
    }

    @Test
    void aClickChangesASettingDoneWritesItAndCancelRestores() {
        TestGame.press("key.syviria.open_config", 14);
        assertInstanceOf(SyviriaScreen.class, client.screen);
        assertTrue(TrailDemo.isActive(), "the live demo swing plays while the screen is open");
        client.renderGui(0, 0);
        tab(5);
        // On tab 5, (200, 36) toggles lowDetail; the test expects it to start false.
        click(200, 36);
        assertTrue(TrailConfig.INSTANCE.lowDetail);
        // Done, at (20, height − 15), closes the screen, stops the demo swing and writes
        // config/syviria.json.
        click(20, client.screen.height - 15);
        assertNull(client.screen);
        assertFalse(TrailDemo.isActive());
        assertTrue(TestGame.read("config/syviria.json").contains("\"lowDetail\": true"));

        client.setScreen(ModMenu.getConfigScreen("syviria", null));
        client.renderGui(0, 0);
        tab(5);
        click(200, 36);
        assertFalse(TrailConfig.INSTANCE.lowDetail);
        // Cancel sits at a quarter of the width plus 90 on the same row; it puts back the true
        // value saved above.
        click(client.screen.width / 4 + 90, client.screen.height - 15);
        assertTrue(TrailConfig.INSTANCE.lowDetail, "Cancel restores the settings from when the screen opened");
    }

    @Test
    void theColourPickersHexFieldSetsTheCustomColour() throws ReflectiveOperationException {
        client.setScreen(new SyviriaScreen(null));
        client.renderGui(0, 0);
        tab(2);
        Control mode = control(Controls.Choice.class);
        // A click 16 pixels past the width of "Auto" and 18 pixels down is what selects CUSTOM.
        click(mode.x + client.font.width("Auto") + 16, mode.y + 18);
        assertEquals(TrailLook.ColorMode.CUSTOM, TrailConfig.INSTANCE.look.colorMode);
        Control swatch = control(Controls.ColorSwatch.class);
        click(swatch.x + swatch.width - 10, swatch.y + 6);
        for (int i = 0; i < 7; i++) key(42);
        type("#12AB34");
        assertEquals(0x12AB34, TrailConfig.INSTANCE.look.customColorRgb(), "a complete hex code applies at once");
        key(42);
        type("Z");
        // One more key 42 press and a "Z" leave an entry that is not a complete hex code, so the
        // colour stays.
        assertEquals(0x12AB34, TrailConfig.INSTANCE.look.customColorRgb(), "a partial or non-hex entry changes nothing");
        key(40);
        assertEquals(List.of("#12AB34"), TrailConfig.INSTANCE.recentColors, "Enter accepts the colour into the recent colours");
        client.setScreen(null);
    }

    @Test
    void theItemListRefusesABadId() throws ReflectiveOperationException {
        client.setScreen(new SyviriaScreen(null));
        client.renderGui(0, 0);
        tab(4);
        TrailConfig.INSTANCE.listMode = TrailConfig.ListMode.WHITELIST;
        Control buttons = control(Controls.Buttons.class);
        // buttons is the object the screen lays out, so its y follows each scroll once renderGui
        // runs again.
        while (buttons.y + buttons.height > client.screen.height - 46) {
            client.mouseHandler.scroll(100, 100, -1);
            client.renderGui(0, 0);
        }
        click(buttons.x + buttons.width - 10, buttons.y + 8);
        // The expected error shows the entry with its space removed and minecraft: in front, and
        // nothing is added to the list.
        type("stone sword!");
        key(40);
        assertTrue(TrailConfig.INSTANCE.itemList.isEmpty());
        assertTrue(painted().contains("Not an item id: minecraft:stonesword!"));
        click(buttons.x + buttons.width - 10, buttons.y + 8);
        type("diamond_axe");
        key(40);
        assertEquals(List.of("minecraft:diamond_axe"), TrailConfig.INSTANCE.itemList);
        TrailConfig.INSTANCE.listMode = TrailConfig.ListMode.OFF;
        client.setScreen(null);
    }

    @Test
    void presetsSavedLooksAndShareCodesThroughTheLooksTab() throws ReflectiveOperationException {
        client.setScreen(new SyviriaScreen(null));
        client.renderGui(0, 0);
        tab(0);
        // The second preset grid's top-left cell holds the first ANIMATED preset; comparing share
        // codes checks the whole look at once.
        Control grid = control(Controls.PresetGrid.class, 1);
        click(grid.x + 4, grid.y + 4);
        TrailLook phoenix = ThemePresets.ANIMATED.getFirst().look();
        assertEquals(ShareCodes.encode(phoenix), ShareCodes.encode(TrailConfig.INSTANCE.look), "the preset's whole look applied");

        Control save = control(Controls.Buttons.class, 0);
        click(save.x + save.width / 2, save.y + 8);
        typeOver("Mine");
        assertEquals("Mine", TrailConfig.INSTANCE.savedLooks.getFirst().name);
        Control saved = control(Controls.SavedLooks.class, 0);
        // On the first saved look's row, 27 pixels from the right end renames it and 9 pixels from
        // the right end deletes it, pending the popup's confirm.
        click(saved.x + saved.width - 27, saved.y + 8);
        typeOver("Mine renamed");
        assertEquals("Mine renamed", TrailConfig.INSTANCE.savedLooks.getFirst().name);
        click(saved.x + saved.width - 9, saved.y + 8);
        popupButton(true);
        assertTrue(TrailConfig.INSTANCE.savedLooks.isEmpty(), "the delete was confirmed");

        Control share = control(Controls.Buttons.class, 1);
        // Clicked while the preset look is set; the paste below brings that look back after the
        // reset, so this click stores its code.
        click(share.x + 10, share.y + 8);
        TrailConfig.INSTANCE.look = TrailLook.defaults();
        click(share.x + share.width - 10, share.y + 8);
        assertEquals(phoenix.profile, TrailConfig.INSTANCE.look.profile, "the pasted look is previewed at once");
        popupButton(true);
        assertEquals(ShareCodes.encode(phoenix), ShareCodes.encode(TrailConfig.INSTANCE.look));
        assertTrue(painted().contains("Shared look kept"));
        TrailConfig.INSTANCE.look = TrailLook.defaults();
        click(share.x + share.width - 10, share.y + 8);
        popupButton(false);
        assertEquals(ShareCodes.encode(TrailLook.defaults()), ShareCodes.encode(TrailConfig.INSTANCE.look), "Discard restores the look");
        client.setScreen(null);
    }

    @Test
    void resetThisTabAndThePreviewHint() throws ReflectiveOperationException {
        client.setScreen(new SyviriaScreen(null));
        client.renderGui(0, 0);
        tab(3);
        Control attackOnly = control(Controls.Toggle.class, 2);
        click(attackOnly.x + 150, attackOnly.y + 8);
        assertTrue(TrailConfig.INSTANCE.attackSwingsOnly);
        Control reset = control(Controls.Buttons.class, 0);
        // The left end of the first Buttons row resets this tab, putting attackSwingsOnly back to
        // false.
        click(reset.x + 10, reset.y + 8);
        assertFalse(TrailConfig.INSTANCE.attackSwingsOnly);

        tab(1);
        Control enabled = control(Controls.Toggle.class, 0);
        click(enabled.x + 150, enabled.y + 8);
        assertTrue(painted().contains("Trails are switched off"));
        click(enabled.x + 150, enabled.y + 8);
        client.setScreen(null);
    }

    @Test
    void brokenShareCodesAreRejected() {
        assertNull(ShareCodes.decode("hello"));
        String code = ShareCodes.encode(TrailLook.defaults());
        // Dropping the last six characters of a valid code is enough for decode to return null.
        assertNull(ShareCodes.decode(code.substring(0, code.length() - 6)));
    }
}
