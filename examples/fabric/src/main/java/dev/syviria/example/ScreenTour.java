/*
 * Plays through the mod's config screen by sending mouse clicks, wheel scrolls and key presses to
 * the client, then prints the settings each step changed and the screen's status text. Control
 * positions are not fixed in advance. find reads the screen's private controls list by reflection
 * after a fresh GUI render, and scrolls until the wanted control lies inside the page. click
 * re-renders after every click, so the next lookup sees the new layout. Popups and the status line
 * are read by reflection in the same way.
 */
package dev.syviria.example;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import dev.syviria.config.TrailConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Opens the config screen with the open-config key and uses it as a player would: a screenshot of each tab,
 * one action on each, Done; then opens it again, changes a setting and presses Cancel.
 */
final class ScreenTour {
    /**
     * These names are only printed; the index passed to tab picks both the name and the row that
     * is clicked.
     */
    private static final String[] TABS = {"looks", "trail", "colour", "swings", "items", "performance"};

    /** Where a control sits on the screen, read from the screen's own layout. */
    record Box(String type, int x, int y, int w, int h) {
    }

    private final Minecraft client;
    private final Path shots;

    private ScreenTour(Minecraft client, Path shots) {
        this.client = client;
        this.shots = shots;
    }

    /**
     * The screenshots folder, with any missing parents, is created before the tour writes to it.
     */
    static void run(Minecraft client, Path gameDir) throws IOException, ReflectiveOperationException {
        ScreenTour tour = new ScreenTour(client, gameDir.resolve("screenshots"));
        Files.createDirectories(tour.shots);
        tour.tour();
    }

    private void tour() throws IOException, ReflectiveOperationException {
        // A tick follows the open-config key press before client.screen is read, and then six
        // frames run without printing while the screen is up.
        FabricExample.press(client, FabricExample.key(client, "key.syviria.open_config"));
        client.tick();
        System.out.println("== Config screen opened by the open-config key: " + client.screen.getClass().getSimpleName());
        FabricExample.frames(client, 6, false);
        System.out.println("  live demo swing behind the screen: " + dev.syviria.trail.TrailManager.local().trail.size() + " trail points");

        tab(0);
        // PresetGrid index 1 is the second control of that type, clicked 4 pixels in from its
        // top-left corner.
        click(find("PresetGrid", 1), 4, 4);
        status("apply the first animated preset");
        Box save = find("Buttons", 0);
        // Save sits in the first Buttons row; typeOver then replaces the field's text with the
        // name.
        click(save, save.w() / 2, 8);
        typeOver("Mine");
        status("save the look as Mine");
        Box saved = find("SavedLooks", 0);
        // On the saved looks row, a click 27 pixels from the right end renames the look and one 9
        // pixels from it deletes it. The delete is confirmed in a popup whose button is clicked 20
        // pixels right of the popup's left edge.
        click(saved, saved.w() - 27, 8);
        typeOver("Mine renamed");
        System.out.println("  rename it: " + TrailConfig.INSTANCE.savedLooks.getFirst().name);
        click(saved, saved.w() - 9, 8);
        shot("looks-delete-confirm");
        click(popupX() + 20, popupButtonsY());
        System.out.println("  delete it: " + TrailConfig.INSTANCE.savedLooks.size() + " saved looks left");
        Box share = find("Buttons", 1);
        // The share row is clicked near its left end to copy and near its right end to paste. The
        // profile is set to classic in between, so the pasted code visibly brings the copied
        // profile back.
        click(share, 10, 8);
        status("copy the share code (" + client.keyboardHandler.getClipboard() + ")");
        TrailConfig.INSTANCE.look.profile = "syviria:classic";
        click(share, share.w() - 10, 8);
        shot("looks-share-preview");
        click(popupX() + 20, popupButtonsY());
        status("paste it back and keep it (profile " + TrailConfig.INSTANCE.look.profile + ")");
        shot("tab-looks");

        tab(1);
        Box slider = find("Slider", 0);
        // The slider is clicked three quarters of the way along and 17 pixels down; on a slider
        // 200 pixels wide that is an x offset of 150.
        click(slider, slider.w() * 3 / 4, 17);
        Box dropdown = find("Dropdown", 0);
        // The dropdown is opened from its right end. The list entry is then clicked 14 + 13 × 7 +
        // 6 = 111 pixels below the dropdown's top and 20 pixels in from its right end.
        click(dropdown, dropdown.w() - 10, 7);
        shot("trail-dropdown");
        click(dropdown.x() + dropdown.w() - 20, dropdown.y() + 14 + 13 * 7 + 6);
        System.out.println("  length slider to " + TrailConfig.INSTANCE.look.trailLength + " ticks, profile " + TrailConfig.INSTANCE.look.profile);
        shot("tab-trail");

        tab(2);
        Box mode = find("Choice", 0);
        // option("Auto") gives the x of the option that follows Auto in the first choice row.
        click(mode, option("Auto"), 18);
        click(find("ColorSwatch", 0), 150, 7);
        // Key 42 is pressed seven times, matching the seven characters of #FF8800 that are typed
        // next, and key 40 is pressed after them.
        for (int i = 0; i < 7; i++) key(42);
        for (char c : "#FF8800".toCharArray()) client.keyboardHandler.charTyped(c, 0);
        shot("colour-picker");
        key(40);
        System.out.println("  custom colour from the hex field: " + TrailConfig.INSTANCE.look.customColor
                + ", recent colours " + TrailConfig.INSTANCE.recentColors);
        shot("tab-colour");

        tab(3);
        for (Object note : notes()) System.out.println("  note: " + note);
        // This is the third Toggle on the page; its state is printed, and then the page's first
        // button resets the tab.
        click(find("Toggle", 2), 150, 8);
        System.out.println("  attack swings only: " + TrailConfig.INSTANCE.attackSwingsOnly);
        shot("tab-swings");
        click(find("Buttons", 0), 10, 8);
        System.out.println("  Reset this tab: attack swings only " + TrailConfig.INSTANCE.attackSwingsOnly);

        tab(4);
        // This is the option after Off and Blacklist, which the status printed below calls
        // whitelist.
        click(find("Choice", 0), option("Off", "Blacklist"), 18);
        Box add = find("Buttons", 0);
        // Near its left end this button adds the held item; near its right end it takes typed
        // text, where an id containing a space and ! is entered and confirmed with key 40.
        click(add, 10, 8);
        status("whitelist, add the held item");
        click(add, add.w() - 10, 8);
        for (char c : "bad id!".toCharArray()) client.keyboardHandler.charTyped(c, 0);
        key(40);
        status("add a bad id");
        System.out.println("  item list: " + TrailConfig.INSTANCE.itemList);
        shot("tab-items");

        tab(5);
        click(find("Toggle", 0), 150, 8);
        System.out.println("  low detail: " + TrailConfig.INSTANCE.lowDetail);
        shot("tab-performance");

        // Done is clicked 20 pixels from the left and 15 above the bottom. The screen is printed
        // afterwards, followed by the whole of config/syviria.json under the client's game
        // directory.
        click(20, client.screen.height - 15);
        System.out.println("== Done: screen closed (" + client.screen + "), syviria.json written:");
        System.out.println(Files.readString(client.gameDirectory.resolve("config/syviria.json")));

        FabricExample.press(client, FabricExample.key(client, "key.syviria.open_config"));
        client.tick();
        // A second session flips the first Toggle on tab 1, then clicks Cancel at a quarter of the
        // width plus 90 on the bottom row. It prints enabled and the screen again, so the output
        // shows whether Cancel kept the change.
        tab(1);
        click(find("Toggle", 0), 150, 8);
        System.out.println("== Reopened, switched trails off: enabled " + TrailConfig.INSTANCE.enabled);
        shot("preview-hint");
        click(client.screen.width / 4 + 90, client.screen.height - 15);
        System.out.println("  Cancel: enabled " + TrailConfig.INSTANCE.enabled + ", screen " + client.screen);
    }

    /** The x of a segmented choice's option that follows the named ones. */
    private int option(String... before) {
        // Options start 4 pixels in, and each label before the wanted one adds its text width plus
        // 12; with labels 20 and 45 pixels wide the result is 4 + 32 + 57 = 93.
        int x = 4;
        for (String label : before) x += client.font.width(label) + 10 + 2;
        return x;
    }

    private int popupX() throws ReflectiveOperationException {
        // popup must be declared on the screen's own class, because field uses getDeclaredField,
        // which does not search superclasses; x is read from the Popup class.
        Object popup = field(client.screen.getClass(), "popup").get(client.screen);
        return field(Class.forName("dev.syviria.screen.Popup"), "x").getInt(popup);
    }

    private int popupButtonsY() throws ReflectiveOperationException {
        Object popup = field(client.screen.getClass(), "popup").get(client.screen);
        Class<?> type = Class.forName("dev.syviria.screen.Popup");
        // The popup's buttons are clicked at y + height − 14, so a popup at y 100 that is 60 tall
        // gives 146.
        return field(type, "y").getInt(popup) + field(type, "height").getInt(popup) - 14;
    }

    private void tab(int index) throws IOException {
        // Tab rows are 20 pixels apart starting from y 28, and the click lands 9 pixels into the
        // row, so tab 2 is clicked at y 77.
        click(20, 28 + index * 20 + 9);
        client.renderGui(0, 0);
        System.out.println("== Tab " + TABS[index]);
    }

    private void shot(String name) throws IOException {
        Path file = shots.resolve(name + ".png");
        // renderGui(450, 290) returns the image that is written as a PNG; a file with the same
        // name is overwritten.
        ImageIO.write(client.renderGui(450, 290), "png", file.toFile());
        System.out.println("  screenshot " + file);
    }

    private void status(String action) throws ReflectiveOperationException {
        Object status = field(client.screen.getClass(), "status").get(client.screen);
        // A null status prints as an empty quoted string.
        System.out.println("  " + action + ": status \"" + (status == null ? "" : ((net.minecraft.network.chat.Component) status).getString()) + "\"");
    }

    private void typeOver(String text) {
        // Key 42 is pressed forty times before the text and key 40 once after it; the text is sent
        // one character at a time through charTyped.
        for (int i = 0; i < 40; i++) key(42);
        for (char c : text.toCharArray()) client.keyboardHandler.charTyped(c, 0);
        key(40);
    }

    private void key(int scancode) {
        client.keyboardHandler.keyPress(scancode, 0);
        client.keyboardHandler.keyRelease(scancode);
    }

    private void click(Box box, int dx, int dy) {
        click(box.x() + dx, box.y() + dy);
    }

    private void click(int x, int y) {
        client.mouseHandler.click(x, y);
        // Rendering after each click keeps control positions current for the next find or controls
        // call.
        client.renderGui(0, 0);
    }

    /** The {@code n}th control of a type, scrolled into view with the mouse wheel first when it is below the page. */
    private Box find(String type, int n) throws ReflectiveOperationException {
        for (int tries = 0; ; tries++) {
            // Controls are re-read on every try because scrolling moves them; if there are fewer
            // than n + 1 controls of the type, a NoSuchElementException is thrown.
            Box box = controls().stream().filter(b -> b.type().equals(type)).skip(n).findFirst().orElseThrow();
            int bottom = client.screen.height - 46;
            // A box counts as visible when its top is at least 28 and its bottom is at most the
            // screen height minus 46. Once 41 scrolls have passed, the box is returned wherever it
            // is.
            if (box.y() >= 28 && box.y() + box.h() <= bottom || tries > 40) return box;
            // The wheel turns at (100, 100): one notch up when the control is above the page, one
            // notch down when it is below.
            client.mouseHandler.scroll(100, 100, box.y() < 28 ? 1 : -1);
        }
    }

    private List<Box> controls() throws ReflectiveOperationException {
        Screen screen = client.screen;
        client.renderGui(0, 0);
        // Position and size are read from fields declared on Control itself, so the same Field
        // objects work for every control subclass.
        Class<?> control = Class.forName("dev.syviria.screen.Control");
        List<Box> boxes = new ArrayList<>();
        // The list comes from a controls field declared on the screen's own class. Each entry's
        // type is its simple class name, which is what find matches against.
        for (Object c : (List<?>) field(screen.getClass(), "controls").get(screen)) {
            boxes.add(new Box(c.getClass().getSimpleName(), field(control, "x").getInt(c), field(control, "y").getInt(c),
                    field(control, "width").getInt(c), field(control, "height").getInt(c)));
        }
        return boxes;
    }

    /** The texts of the page's notes. */
    private List<String> notes() throws ReflectiveOperationException {
        List<String> texts = new ArrayList<>();
        // Only instances of the nested Note class are kept; each one's text field holds a
        // Supplier, whose Component is turned into a string.
        Class<?> note = Class.forName("dev.syviria.screen.Controls$Note");
        for (Object c : (List<?>) field(client.screen.getClass(), "controls").get(client.screen)) {
            if (note.isInstance(c))
                texts.add(((net.minecraft.network.chat.Component) ((java.util.function.Supplier<?>) field(note, "text").get(c)).get()).getString());
        }
        return texts;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField only finds fields declared directly on the given class, and
        // setAccessible allows private fields to be read.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
