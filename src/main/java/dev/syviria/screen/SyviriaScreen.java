/*
 * An in-game settings screen that edits the shared TrailConfig.INSTANCE directly, with a left
 * panel of tabs and controls and the world left visible on the right as a live trail preview. On
 * each render pass the current tab's controls are laid out from the scroll offset. Their total
 * height clamps scrolling and sizes the scrollbar. The tab rail, footer, preview hint and any
 * popup are drawn on top. Mouse, key and character input reach an open popup first, then the tabs,
 * the footer buttons and the control column; a control that accepts a press then receives drag and
 * release events. The constructor copies the config so Cancel can install that copy again, while
 * Done saves the live instance. Each Tab constant builds its controls from static helpers that
 * re-read TrailConfig.INSTANCE on every call, so the controls follow any replacement of the config
 * or its look.
 */
package dev.syviria.screen;

import dev.syviria.compat.BetterCombat;
import dev.syviria.compat.ClientCompat;
import dev.syviria.compat.EpicFight;
import dev.syviria.config.NamedLook;
import dev.syviria.config.ShareCodes;
import dev.syviria.config.ThemePresets;
import dev.syviria.config.TrailConfig;
import dev.syviria.config.TrailLook;
import dev.syviria.profile.TrailProfile;
import dev.syviria.profile.TrailProfiles;
import dev.syviria.trail.TrailDemo;
import dev.syviria.trail.TrailItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** The mod menu: six tabs beside a live preview of the trail. */
public final class SyviriaScreen extends Screen implements Ui {
    /**
     * Width of the tab rail. The content column starts at TAB_WIDTH + 10 = 84 pixels from the left
     * edge.
     */
    private static final int TAB_WIDTH = 74;
    /**
     * Each tab row is this tall plus 2 pixels of spacing, so tab n starts at CONTENT_TOP + n * 20.
     * For example, ITEMS (ordinal 4) starts at 28 + 80 = 108. Rendering and click handling use the
     * same formula and must stay in step.
     */
    private static final int TAB_HEIGHT = 18;
    /**
     * Top edge shared by the tab rail and the scrolled control column.
     */
    private static final int CONTENT_TOP = 28;
    /**
     * Space reserved at the bottom for the footer. Content ends at height - 46, the divider sits
     * at height - 44, the status text at height - 37 and the buttons at height - 24.
     */
    private static final int FOOTER_HEIGHT = 46;
    /**
     * How long a status message stays visible after status() is called, in milliseconds.
     */
    private static final long STATUS_MILLIS = 3000L;

    /** Which tab the player left the screen on, so reopening lands where they were. */
    private static Tab lastTab = Tab.LOOKS;

    /**
     * Screen returned to by both Done and Cancel; may be null.
     */
    private final @Nullable Screen parent;
    /**
     * Copy of the config taken at construction, before any edit. Cancel installs this object
     * itself as the live instance.
     */
    private final TrailConfig snapshot;
    /**
     * Controls of the current tab in layout order; rebuild() replaces the whole list.
     */
    private final List<Control> controls = new ArrayList<>();

    /**
     * Starts on the tab remembered from the previous visit.
     */
    private Tab tab = lastTab;
    /**
     * Width of the whole left panel, computed in init() from the screen width.
     */
    private int panelWidth;
    /**
     * Scroll offset in pixels. mouseScrolled keeps it at 0 or more, and each render clamps it down
     * to the current maximum.
     */
    private double scroll;
    /**
     * Total height of the laid-out controls, including one Theme.GAP after each. It is recomputed
     * on each render and sizes the scrollbar.
     */
    private int contentHeight;
    /**
     * While non-null, the popup is modal: it gets all input first, and the panel underneath is
     * drawn with the mouse at -1 so nothing highlights.
     */
    private @Nullable Popup popup;
    /**
     * Control whose mouseClicked returned true. It receives drag and release events until a
     * release clears this field.
     */
    private @Nullable Control pressed;

    /**
     * Message shown in the footer until statusUntil passes.
     */
    private @Nullable Component status;
    private int statusColor;
    private long statusUntil;

    /**
     * Builds the screen over an optional parent and snapshots the current settings for Cancel.
     */
    public SyviriaScreen(@Nullable Screen parent) {
        super(Component.translatable("syviria.screen.title"));
        this.parent = parent;
        // The copy must be taken before any control edits the live config, or Cancel would have
        // nothing to restore.
        this.snapshot = TrailConfig.INSTANCE.copy();
    }

    @Override public Minecraft minecraft() { return minecraft; }
    @Override public Font font() { return font; }
    /**
     * Assigning here replaces any popup currently held.
     */
    @Override public void openPopup(Popup popup) { this.popup = popup; }

    /**
     * Each call restarts the timer. A message set at time t shows until t + 3000 milliseconds,
     * replacing any earlier message and colour.
     */
    @Override
    public void status(Component message, int color) {
        this.status = message;
        this.statusColor = color;
        this.statusUntil = Util.getMillis() + STATUS_MILLIS;
    }

    /**
     * Discards the current controls and asks the active tab for a fresh list. Callers use it after
     * changing a list the page shows, such as saved looks, so the rows match the data.
     */
    @Override
    public void rebuild() {
        controls.clear();
        controls.addAll(tab.build(this));
    }

    @Override public int screenWidth() { return width; }
    @Override public int screenHeight() { return height; }
    @Override public int panelWidth() { return panelWidth; }

    /**
     * Runs when the screen opens and again on resize. At width 854, 42% is 358, but the upper
     * bound is max(250, min(310, 744)) = 310, so the panel is 310. At width 300, 42% is 126,
     * raised to 250, and the upper bound is also 250, so the panel never drops below 250 pixels.
     */
    @Override
    protected void init() {
        // About 42% of the width, clamped so the preview keeps room on the right.
        panelWidth = Math.min(Math.max((int) (width * 0.42f), 250), Math.max(250, Math.min(310, width - 110)));
        // Controls are rebuilt only after panelWidth is known. The demo is switched on here and
        // off again in removed().
        rebuild();
        TrailDemo.setActive(true);
    }

    @Override
    public void removed() {
        // Pairs with init(), so the demo runs only while this screen is shown.
        TrailDemo.setActive(false);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a singleplayer world running behind the screen, so the preview
        // keeps animating.
        return false;
    }

    /**
     * Draws the vanilla backdrop only when no level is behind the screen; with a world
     * loaded it stays visible for the live preview.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        if (minecraft.level == null) {
            super.extractBackground(g, mouseX, mouseY, a);
        } else {
            // With a world loaded, no backdrop is drawn; only the ClientCompat subtitle hook runs.
            ClientCompat.deferredSubtitles(minecraft);
        }
    }

    /**
     * Left edge of the control column, 10 pixels past the rail.
     */
    private int contentX() { return TAB_WIDTH + 10; }
    /**
     * Column width, leaving 10 pixels before the panel edge. For example, a panel of 310 gives 310
     * - 84 - 10 = 216.
     */
    private int contentWidth() { return panelWidth - contentX() - 10; }
    /**
     * Bottom of the scrolled area, just above the footer.
     */
    private int contentBottom() { return height - FOOTER_HEIGHT; }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        // While a popup is open, the underlying widgets get -1 coordinates so no hover state
        // shows. The popup itself still gets the real mouse position.
        boolean modal = popup != null;
        int mx = modal ? -1 : mouseX;
        int my = modal ? -1 : mouseY;

        // --- Left rail: title, vertical tabs, save footer. ---
        g.fill(0, 0, panelWidth, height, Theme.PANEL);
        g.fill(panelWidth, 0, panelWidth + 1, height, Theme.PANEL_EDGE);
        g.text(font, title, 10, 10, Theme.ACCENT, true);

        // Vertical divider between the tab rail and the control column.
        g.fill(TAB_WIDTH + 4, CONTENT_TOP - 2, TAB_WIDTH + 5, contentBottom(), Theme.PANEL_EDGE);

        for (Tab t : Tab.values()) {
            // Must match the hit test in handleClick, or clicks would land on a different tab than
            // the one drawn.
            int ty = CONTENT_TOP + t.ordinal() * (TAB_HEIGHT + 2);
            boolean hovered = Theme.inside(mx, my, 6, ty, TAB_WIDTH - 6, TAB_HEIGHT);
            boolean selected = t == tab;
            // A selected tab gets a dim fill plus a 2-pixel accent bar. Hover shading applies only
            // to unselected tabs.
            if (selected) g.fill(6, ty, TAB_WIDTH, ty + TAB_HEIGHT, Theme.ACCENT_DIM);
            if (selected) g.fill(6, ty, 6 + 2, ty + TAB_HEIGHT, Theme.ACCENT);
            else if (hovered) g.fill(6, ty, TAB_WIDTH, ty + TAB_HEIGHT, Theme.CONTROL_HOVER);
            // Labels are cut to TAB_WIDTH - 14 = 60 pixels so long translations fit the rail.
            g.text(font, Theme.ellipsize(font, Component.translatable(t.key).getString(), TAB_WIDTH - 14), 12,
                    ty + 5, selected || hovered ? 0xFFFFFFFF : Theme.TEXT_DIM, false);
        }

        // --- Page: the active tab's controls, scrolled. ---
        int top = CONTENT_TOP;
        int bottom = contentBottom();
        // Layout starts above the top edge by the scroll amount, so scrolling shifts every control
        // up.
        int y = top - (int) scroll;
        int startY = y;
        for (Control control : controls) {
            // layout() returns each control's height and places it at the given y. render() and
            // contains() later rely on those positions.
            y += control.layout(font, contentX(), y, contentWidth()) + Theme.GAP;
        }
        // For example, controls of heights 20, 20 and 40 give a contentHeight of 80 + 3 * GAP.
        contentHeight = y - startY;

        int visible = bottom - top;
        // For example, with a screen height of 240 the visible area is 240 - 46 - 28 = 166. A
        // contentHeight of 300 then allows at most 134 pixels of scroll.
        double maxScroll = Math.max(0, contentHeight - visible);
        // Pulls the offset back after a resize or after switching to a shorter page.
        if (scroll > maxScroll) scroll = maxScroll;

        // Hit area for the column, 2 pixels wider on each side than the controls.
        boolean inContent = Theme.inside(mx, my, contentX() - 2, top, contentWidth() + 4, bottom - top);
        Control hovered = null;
        // Clips drawing to the column so scrolled controls cannot spill over the tabs or the
        // footer.
        g.enableScissor(contentX() - 4, top, panelWidth, bottom);
        for (Control control : controls) {
            // Skips controls wholly above or below the visible band. Such controls are never drawn
            // and never become the hovered control.
            if (control.y + control.height < top || control.y > bottom) continue;
            // Disabled controls are drawn with the mouse at -1, so they never show hover.
            boolean controlHovered = inContent && control.enabled();
            control.render(g, font, controlHovered ? mx : -1, controlHovered ? my : -1);
            // Checked separately from enabled(), so a disabled control can still be the hovered
            // one and show its tooltip. The last visible control containing the mouse wins.
            if (inContent && control.contains(mx, my)) hovered = control;
        }
        g.disableScissor();

        if (maxScroll > 0) {
            int trackHeight = visible;
            // Thumb size follows the visible fraction, with a 16-pixel minimum. Visible 166 of 300
            // gives 166 * 0.553 = 91 pixels.
            int thumbHeight = Math.max(16, (int) (trackHeight * (visible / (double) contentHeight)));
            // Thumb position follows the scroll fraction. A scroll of 67 out of 134 puts the thumb
            // (166 - 91) * 0.5 = 37 pixels below the top.
            int thumbTop = top + (int) ((trackHeight - thumbHeight) * (scroll / maxScroll));
            g.fill(panelWidth - 4, thumbTop, panelWidth - 2, thumbTop + thumbHeight, Theme.CONTROL_EDGE);
        }

        if (hovered != null && hovered.tooltip() != null) {
            // Uses the real mouse position, since hovered is only set when no popup is open.
            g.setTooltipForNextFrame(font, font.split(hovered.tooltip(), Theme.TOOLTIP_WIDTH), mouseX, mouseY);
        }

        // --- Footer: the save status above, Save / Cancel below. ---
        g.fill(6, height - FOOTER_HEIGHT + 2, panelWidth - 6, height - FOOTER_HEIGHT + 3, Theme.PANEL_EDGE);
        // Messages disappear by themselves once their three seconds have passed; nothing clears
        // the field.
        if (status != null && Util.getMillis() < statusUntil) {
            g.text(font, Theme.ellipsize(font, status.getString(), panelWidth - 20),
                    10, height - FOOTER_HEIGHT + 9, statusColor, false);
        }
        // Two buttons with a 4-pixel gap between them. A panel of 310 gives 143-pixel buttons,
        // with Cancel starting at 157. handleClick repeats this geometry.
        int buttonWidth = (panelWidth - 24) / 2;
        int buttonY = height - 24;
        int doneX = 10;
        int cancelX = 10 + buttonWidth + 4;
        Theme.button(g, font, doneX, buttonY, buttonWidth, 18, Component.translatable("gui.done"),
                Theme.inside(mx, my, doneX, buttonY, buttonWidth, 18), true, true);
        Theme.button(g, font, cancelX, buttonY, buttonWidth, 18, Component.translatable("gui.cancel"),
                Theme.inside(mx, my, cancelX, buttonY, buttonWidth, 18), false, true);

        // --- Preview area: a hint when no trail can show. ---
        previewHint(g);

        // Layout runs on every render, so the popup recentres after a resize.
        if (popup != null) {
            // Above everything, including tooltips.
            g.nextStratum();
            popup.layout(this);
            popup.render(g, mouseX, mouseY);
        }
    }

    /** Explains over the preview why no trail can show right now. */
    private void previewHint(GuiGraphicsExtractor g) {
        // The checks run in order, and the first one that fails picks the message. Null means a
        // trail can show, so no hint is drawn.
        Component hint = null;
        TrailConfig config = TrailConfig.INSTANCE;
        if (minecraft.level == null || minecraft.player == null) {
            hint = Component.translatable("syviria.screen.preview.noWorld");
        } else if (!config.enabled) {
            hint = Component.translatable("syviria.screen.preview.disabled");
        } else if (!config.swingTrail) {
            hint = Component.translatable("syviria.screen.preview.swingOff");
        } else if (!TrailItems.isTrailItem(minecraft.player.getMainHandItem())) {
            hint = Component.translatable(minecraft.player.getMainHandItem().isEmpty()
                    ? "syviria.screen.preview.emptyHand"
                    : "syviria.screen.preview.noTrailItem");
        }
        if (hint == null) return;
        // Horizontal centre of the area to the right of the panel.
        int cx = panelWidth + (width - panelWidth) / 2;
        // Wrap width is at least 80 pixels, even when little room is left beside the panel.
        int maxWidth = Math.max(80, width - panelWidth - 24);
        // Box width is the unwrapped text width, capped at the wrap width.
        int w = Math.min(maxWidth, font.width(hint));
        List<FormattedCharSequence> lines = font.split(hint, maxWidth);
        // Each wrapped line takes 10 pixels; the block is centred vertically on the screen.
        int h = lines.size() * 10;
        int top = height / 2 - h / 2;
        // Translucent black box padded around the text so it reads over the world.
        g.fill(cx - w / 2 - 6, top - 5, cx + w / 2 + 6, top + h + 3, 0xB0000000);
        for (int i = 0; i < lines.size(); i++) {
            g.centeredText(font, lines.get(i), cx, top + i * 10, Theme.TEXT);
        }
    }

    // --- Input: tab clicks, footer buttons, and the control column; popups get first say. ---

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Each input override below tries this screen's own handling first and falls back to the
        // vanilla Screen behaviour only when that returns false.
        if (handleClick(event.x(), event.y(), event.button())) return true;
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (handleDrag(event.x(), event.y())) return true;
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (handleRelease(event.x(), event.y())) return true;
        return super.mouseReleased(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (handleKey(event)) return true;
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (handleChar(event)) return true;
        return super.charTyped(event);
    }

    private boolean handleClick(double mx, double my, int button) {
        // Only the left button (0) acts on tabs, buttons and controls.
        boolean primary = button == 0;
        if (popup != null) {
            // A modal popup swallows every click; primary clicks go to it or count as outside.
            if (!primary) return true;
            if (popup.contains(mx, my)) popup.mouseClicked(mx, my, button);
            else popup.clickedOutside();
            // The popup may have closed itself during the click; this drops it so input returns to
            // the panel.
            dropClosedPopup();
            return true;
        }
        if (!primary) return false;

        for (Tab t : Tab.values()) {
            int ty = CONTENT_TOP + t.ordinal() * (TAB_HEIGHT + 2);
            if (Theme.inside(mx, my, 6, ty, TAB_WIDTH - 6, TAB_HEIGHT)) {
                // Clicking the tab already shown is consumed silently, with no rebuild and no
                // sound.
                if (t != tab) {
                    tab = t;
                    lastTab = t;
                    // A new page always starts scrolled to the top.
                    scroll = 0;
                    rebuild();
                    click();
                }
                return true;
            }
        }

        // Same footer geometry as the render pass.
        int buttonWidth = (panelWidth - 24) / 2;
        int buttonY = height - 24;
        if (Theme.inside(mx, my, 10, buttonY, buttonWidth, 18)) {
            click();
            // onClose saves the live config, then returns to the parent.
            onClose();
            return true;
        }
        if (Theme.inside(mx, my, 10 + buttonWidth + 4, buttonY, buttonWidth, 18)) {
            click();
            // Cancel restores the snapshot without saving.
            cancelAndClose();
            return true;
        }

        // Control clicks count only inside the visible column, so a control scrolled under the
        // footer or above the top cannot be hit.
        if (Theme.inside(mx, my, contentX() - 2, CONTENT_TOP, contentWidth() + 4, contentBottom() - CONTENT_TOP)) {
            // Iterates a copy, so the loop is unaffected if a click handler changes the list, for
            // example through rebuild().
            for (Control control : List.copyOf(controls)) {
                if (!control.enabled() || !control.contains(mx, my)) continue;
                // A control returning true captures the press for drag and release and plays no
                // sound here. Otherwise the click sound plays at once.
                if (control.mouseClicked(mx, my, button)) pressed = control;
                else click();
                // Only the first enabled control under the pointer receives the click.
                return true;
            }
        }
        return false;
    }

    private boolean handleDrag(double mx, double my) {
        // An open popup takes every drag, even one that started outside it.
        if (popup != null) {
            popup.mouseDragged(mx, my);
            return true;
        }
        if (pressed != null) {
            pressed.mouseDragged(mx, my);
            return true;
        }
        return false;
    }

    /**
     * A popup gets the release and may close. Otherwise the captured control gets it and the
     * capture ends.
     */
    private boolean handleRelease(double mx, double my) {
        if (popup != null) {
            popup.mouseReleased(mx, my);
            dropClosedPopup();
            return true;
        }
        if (pressed != null) {
            pressed.mouseReleased(mx, my);
            pressed = null;
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // The wheel scrolls only over the left panel, 18 pixels per notch, floored at 0. One notch
        // up (scrollY = 1) from 40 gives 22. The upper bound is applied on the next render.
        if (popup == null && x < panelWidth) {
            scroll = Math.max(0, scroll - scrollY * 18);
            return true;
        }
        // An open popup absorbs wheel input everywhere on screen.
        return popup != null || super.mouseScrolled(x, y, scrollX, scrollY);
    }

    private boolean handleKey(KeyEvent event) {
        // Keys go only to an open popup. Without one, vanilla handling applies, including closing
        // the screen through onClose.
        if (popup != null) {
            popup.keyPressed(event);
            dropClosedPopup();
            return true;
        }
        return false;
    }

    private boolean handleChar(CharacterEvent event) {
        if (popup != null) {
            popup.charTyped(event);
            dropClosedPopup();
            return true;
        }
        return false;
    }

    private void dropClosedPopup() {
        // Clears the popup only once it reports that it is closed.
        if (popup != null && popup.isClosed()) popup = null;
    }

    private void click() {
        AbstractWidget.playButtonClickSound(minecraft.getSoundManager());
    }

    @Override
    public void onClose() {
        // Done: persist the whole settings file in one place, never per control.
        TrailConfig.INSTANCE.save();
        // Saving comes before switching screens, so the parent sees the saved state.
        ClientCompat.setScreen(minecraft, parent);
    }

    private void cancelAndClose() {
        // The snapshot object itself becomes the live config, then is validated. Any later edit to
        // it would change the live settings too.
        TrailConfig.INSTANCE = snapshot;
        snapshot.validate();
        ClientCompat.setScreen(minecraft, parent);
    }

    // ==== Model access shared by the tab factories below (all state lives in TrailConfig) ====

    private static TrailConfig config() {
        // Every helper reads TrailConfig.INSTANCE at call time rather than caching it, so lambdas
        // built earlier see a replaced look or config.
        return TrailConfig.INSTANCE;
    }

    private static TrailLook look() {
        return TrailConfig.INSTANCE.look;
    }

    /**
     * Label key under the syviria.config prefix; tooltip() adds the .tooltip suffix to the same
     * key.
     */
    private static Component text(String key) {
        return Component.translatable("syviria.config." + key);
    }

    private static Component tooltip(String key) {
        return Component.translatable("syviria.config." + key + ".tooltip");
    }

    private static Component screenText(String key, Object... args) {
        return Component.translatable("syviria.screen." + key, args);
    }

    private static <E extends Enum<E>> Component enumName(String prefix, E value) {
        // For a prefix "fadeCurve" and a constant FOO, the key becomes
        // syviria.config.fadeCurve.foo. Lowercasing uses Locale.ROOT so the key does not depend on
        // the player's locale.
        return text(prefix + "." + value.name().toLowerCase(Locale.ROOT));
    }

    /** True when the chosen style has an idle layer, so the idle controls are relevant. */
    private static boolean styleHasIdle() {
        // An unparsable or unregistered profile id counts as having no idle layer.
        Identifier id = Identifier.tryParse(look().profile);
        TrailProfile profile = id == null ? null : TrailProfiles.all().get(id);
        return profile != null && profile.idle.length > 0;
    }

    /** True when the chosen style has moments to bloom, so the trigger toggle means something. */
    private static boolean styleHasMoments() {
        Identifier id = Identifier.tryParse(look().profile);
        TrailProfile profile = id == null ? null : TrailProfiles.all().get(id);
        return profile != null && profile.hasMoments();
    }

    /** True when the chosen style cycles its own palette, making the color tab advisory. */
    private static boolean ownPalette() {
        Identifier id = Identifier.tryParse(look().profile);
        TrailProfile profile = id == null ? null : TrailProfiles.all().get(id);
        // A keyColor of 0 or more marks a style with its own palette; a negative value means none.
        return profile != null && profile.keyColor >= 0;
    }

    /** A style's display name for the chooser; falls back to the raw id for unknown styles. */
    private static Component profileName(String id) {
        Identifier key = Identifier.tryParse(id);
        TrailProfile profile = key == null ? null : TrailProfiles.all().get(key);
        // The raw id string is shown as it stands when it does not parse or is not registered.
        return Component.literal(profile == null ? id : profile.name);
    }

    /** The section heading a style opens under; untranslated categories fall back to the capitalized name. */
    private static @Nullable Component profileSection(String id) {
        Identifier key = Identifier.tryParse(id);
        TrailProfile profile = key == null ? null : TrailProfiles.all().get(key);
        // Styles without a category, and unknown ids, open under no heading.
        if (profile == null || profile.category == null) return null;
        // Builds the fallback label by upper-casing the first letter, so a category "nature" falls
        // back to "Nature".
        String fallback = Character.toUpperCase(profile.category.charAt(0)) + profile.category.substring(1);
        return Component.translatableWithFallback("syviria.style.category." + profile.category, fallback);
    }

    /** Registered styles plus the selected id, so a config naming an unknown style still shows it. */
    private static List<String> profileIds() {
        // Registered ids come first, in the registry map's order.
        List<String> ids = new ArrayList<>();
        for (Identifier id : TrailProfiles.all().keySet()) ids.add(id.toString());
        // An unknown selected id is appended last, so the dropdown can still show the current
        // value.
        if (!ids.contains(look().profile)) ids.add(look().profile);
        return ids;
    }

    /** A reset row: rewrites one tab's settings from the defaults. */
    private static Control resetButton(Consumer<TrailConfig> reset) {
        // Runs the tab's reset lambda on the live config, then validates it so the reset values
        // are checked like any other edit.
        return new Controls.Buttons().add(screenText("resetTab"), () -> {
            TrailConfig config = config();
            reset.accept(config);
            config.validate();
        });
    }

    /** Adds an item id to the item list, reporting invalid ids and duplicates in the status line. */
    private static void addItem(SyviriaScreen screen, String raw) {
        // Trims and lowercases before parsing, so " Minecraft:Diamond_Sword " is stored as
        // "minecraft:diamond_sword".
        Identifier id = Identifier.tryParse(raw.trim().toLowerCase(Locale.ROOT));
        if (id == null) {
            screen.status(screenText("items.invalid", raw), Theme.ERROR);
            return;
        }
        String entry = id.toString();
        // Duplicates are detected on the normalised string, so differently cased input matching an
        // existing entry is rejected.
        if (config().itemList.contains(entry)) {
            screen.status(screenText("items.exists", entry), Theme.ERROR);
            return;
        }
        config().itemList.add(entry);
        // Validated right after adding, as in every other list edit on the screen.
        config().validate();
        screen.status(screenText("items.added", entry), Theme.SUCCESS);
    }

    /** The tabs, in visual order; each one knows how to build its own page. */
    private enum Tab {
        /**
         * Looks page: presets, saved looks and share codes.
         */
        LOOKS("syviria.screen.tab.looks") {
            @Override
            List<Control> build(SyviriaScreen screen) {
                List<Control> c = new ArrayList<>();
                c.add(new Controls.Header(screenText("looks.presets")));
                // Applying a preset swaps the whole look, never the behavior toggles.
                Consumer<ThemePresets.Preset> apply = preset -> {
                    // The preset's look is copied, so later slider edits do not change the preset
                    // itself.
                    config().look = preset.look().copy();
                    screen.status(screenText("looks.applied", Component.translatable(preset.translationKey())), Theme.SUCCESS);
                };
                c.add(new Controls.Note(() -> screenText("looks.classic"), Theme.TEXT_DIM));
                c.add(new Controls.PresetGrid(ThemePresets.CLASSIC, apply));
                c.add(new Controls.Note(() -> screenText("looks.animated"), Theme.TEXT_DIM));
                c.add(new Controls.PresetGrid(ThemePresets.ANIMATED, apply));
                c.add(new Controls.Header(screenText("looks.mine")));
                // The three callbacks handle apply, rename and delete for one saved entry.
                c.add(new Controls.SavedLooks(
                        saved -> {
                            config().look = saved.look.copy();
                            screen.status(screenText("looks.applied", saved.name), Theme.SUCCESS);
                        },
                        saved -> screen.openPopup(new PromptPopup(screen,
                                screenText("looks.rename"), saved.name, name -> saved.name = name)),
                        saved -> screen.openPopup(new ConfirmPopup(screen,
                                screenText("looks.deleteConfirm", saved.name), screenText("looks.delete"),
                                Component.translatable("gui.cancel"), () -> {
                                    // Rebuild after removal so the saved-looks rows match the
                                    // list.
                                    config().savedLooks.remove(saved);
                                    screen.rebuild();
                                }, () -> { }))));
                // Default name counts existing entries plus one; with two saved looks it offers
                // number 3.
                c.add(new Controls.Buttons().add(screenText("looks.save"), () -> screen.openPopup(new PromptPopup(screen,
                        screenText("looks.saveTitle"), screenText("looks.defaultName", config().savedLooks.size() + 1).getString(),
                        name -> {
                            // Stores a copy of the current look, so later edits do not change the
                            // saved one.
                            config().savedLooks.add(new NamedLook(name, look().copy()));
                            screen.rebuild();
                            screen.status(screenText("looks.saved", name), Theme.SUCCESS);
                        }))));
                c.add(new Controls.Note(() -> screenText("looks.cycleNote"), Theme.TEXT_DIM));
                c.add(new Controls.Header(screenText("share")));
                c.add(new Controls.Buttons()
                        .add(screenText("share.copy"), () -> {
                            // Encodes the current look into a share code on the system clipboard.
                            screen.minecraft.keyboardHandler.setClipboard(ShareCodes.encode(look()));
                            screen.status(screenText("share.copied"), Theme.SUCCESS);
                        })
                        .add(screenText("share.paste"), () -> {
                            // A null result from decode means the clipboard did not hold a usable
                            // code.
                            TrailLook shared = ShareCodes.decode(screen.minecraft.keyboardHandler.getClipboard());
                            if (shared == null) {
                                screen.status(screenText("share.invalid"), Theme.ERROR);
                                return;
                            }
                            // Preview: the shared look is applied at once; discarding restores the previous one.
                            TrailLook previous = look().copy();
                            // Keep only posts a status, since the shared look is already live.
                            // Discard puts the earlier copy back.
                            config().look = shared;
                            screen.openPopup(new ConfirmPopup(screen,
                                    screenText("share.previewConfirm"),
                                    screenText("share.keep"), screenText("share.discard"),
                                    () -> screen.status(screenText("share.applied"), Theme.SUCCESS),
                                    () -> config().look = previous));
                        }));
                c.add(new Controls.Note(() -> screenText("share.note"), Theme.TEXT_DIM));
                return c;
            }
        },
        /**
         * Trail page: master switch, style, shape, fade and blend.
         */
        TRAIL("syviria.screen.tab.trail") {
            @Override
            List<Control> build(SyviriaScreen screen) {
                List<Control> c = new ArrayList<>();
                c.add(new Controls.Toggle(text("enabled"), () -> config().enabled, v -> config().enabled = v)
                        .tooltip(tooltip("enabled")));
                c.add(new Controls.Header(screenText("trail.style")));
                // The dropdown re-reads profileIds on demand and groups entries under
                // profileSection headings.
                c.add(new Controls.Dropdown<>(screen, text("profile"),
                        SyviriaScreen::profileIds, SyviriaScreen::profileName,
                        () -> look().profile, v -> look().profile = v)
                        .sections(SyviriaScreen::profileSection)
                        .tooltip(tooltip("profile")));
                // The slider works in doubles. The value is rounded, so 12.6 is stored as 13
                // ticks.
                c.add(new Controls.Slider(text("trailLength"), TrailLook.MIN_LENGTH, TrailLook.MAX_LENGTH, 1, () -> look().trailLength,
                        v -> look().trailLength = (int) Math.round(v),
                        Controls.Slider.integer("syviria.config.ticks", null)).tooltip(tooltip("trailLength")));
                c.add(new Controls.Slider(text("trailWidth"), 0.10, 1.00, 0.01, () -> look().trailWidth,
                        v -> look().trailWidth = v.floatValue(), Controls.Slider.percent())
                        .tooltip(tooltip("trailWidth")));
                // Tied through when() to styleHasIdle, so it depends on the selected style at each
                // check.
                c.add(new Controls.Slider(text("idleStrength"), 0, TrailLook.MAX_IDLE_STRENGTH, 0.05, () -> look().idleStrength,
                        v -> look().idleStrength = v.floatValue(),
                        Controls.Slider.percentOr(text("off")))
                        .when(SyviriaScreen::styleHasIdle)
                        .tooltip(tooltip("idleStrength")));
                // Tied to styles that have moments, since only those use impact effects.
                c.add(new Controls.Toggle(text("impactEffects"), () -> config().impactEffects,
                        v -> config().impactEffects = v)
                        .when(SyviriaScreen::styleHasMoments)
                        .tooltip(tooltip("impactEffects")));
                c.add(new Controls.Header(screenText("trail.fade")));
                c.add(new Controls.Slider(text("opacity"), 0, 1, 0.01, () -> look().opacity,
                        v -> look().opacity = v.floatValue(), Controls.Slider.percent()));
                c.add(new Controls.Slider(text("minOpacity"), 0, 1, 0.01, () -> look().minOpacity,
                        v -> look().minOpacity = v.floatValue(), Controls.Slider.percent())
                        .tooltip(tooltip("minOpacity")));
                c.add(new Controls.Choice<>(text("fadeCurve"), List.of(TrailLook.FadeCurve.values()),
                        v -> enumName("fadeCurve", v), () -> look().fadeCurve, v -> look().fadeCurve = v)
                        .tooltip(tooltip("fadeCurve")));
                c.add(new Controls.Header(screenText("trail.blend")));
                c.add(new Controls.Choice<>(text("blendMode"), List.of(TrailLook.BlendMode.values()),
                        v -> enumName("blendMode", v), () -> look().blendMode, v -> look().blendMode = v)
                        .tooltip(tooltip("blendMode")));
                c.add(new Controls.Slider(text("coreBrightness"), 0, 1, 0.01, () -> look().coreBrightness,
                        v -> look().coreBrightness = v.floatValue(),
                        Controls.Slider.percentOr(text("off")))
                        .tooltip(tooltip("coreBrightness")));
                // Restores the master switch and every look field this page edits, leaving colour
                // untouched.
                c.add(resetButton(config -> {
                    TrailLook d = TrailLook.defaults();
                    TrailLook l = config.look;
                    config.enabled = true;
                    l.profile = d.profile;
                    l.trailLength = d.trailLength;
                    l.trailWidth = d.trailWidth;
                    l.opacity = d.opacity;
                    l.minOpacity = d.minOpacity;
                    l.fadeCurve = d.fadeCurve;
                    l.blendMode = d.blendMode;
                    l.coreBrightness = d.coreBrightness;
                    l.idleStrength = d.idleStrength;
                    // impactEffects lives on TrailConfig rather than TrailLook, so its default
                    // comes from a fresh TrailConfig.
                    config.impactEffects = new TrailConfig().impactEffects;
                }));
                return c;
            }
        },
        /**
         * Colour page: colour mode and custom colour.
         */
        COLOR("syviria.screen.tab.color") {
            @Override
            List<Control> build(SyviriaScreen screen) {
                List<Control> c = new ArrayList<>();
                c.add(new Controls.Choice<>(text("colorMode"), List.of(TrailLook.ColorMode.values()),
                        v -> enumName("colorMode", v), () -> look().colorMode, v -> look().colorMode = v)
                        .tooltip(tooltip("colorMode")));
                // The swatch applies only in CUSTOM mode. The colour passes through customColorRgb
                // and setCustomColor.
                c.add(new Controls.ColorSwatch(screen, text("customColor"),
                        () -> look().customColorRgb(), v -> look().setCustomColor(v))
                        .when(() -> look().colorMode == TrailLook.ColorMode.CUSTOM)
                        .tooltip(tooltip("customColor")));
                // Shown only when the chosen style brings its own palette.
                c.add(new Controls.Note(() -> ownPalette() ? screenText("color.animated") : Component.empty(),
                        Theme.ACCENT));
                // General colour note, always shown under the style-specific one.
                c.add(new Controls.Note(() -> screenText("color.note"), Theme.TEXT_DIM));
                // Resets only the colour mode and custom colour.
                c.add(resetButton(config -> {
                    TrailLook d = TrailLook.defaults();
                    config.look.colorMode = d.colorMode;
                    config.look.setCustomColor(d.customColorRgb());
                }));
                return c;
            }
        },
        /**
         * Swings page. The compat notes are decided when the page is built, not on every frame.
         */
        SWINGS("syviria.screen.tab.swings") {
            @Override
            List<Control> build(SyviriaScreen screen) {
                List<Control> c = new ArrayList<>();
                if (BetterCombat.ownTrailsOn()) {
                    c.add(new Controls.Note(() -> screenText("swings.betterCombat"), Theme.ACCENT));
                }
                if (EpicFight.isLoaded()) {
                    c.add(new Controls.Note(() -> screenText("swings.epicFight"), Theme.ACCENT));
                }
                c.add(new Controls.Toggle(text("swingTrail"), () -> config().swingTrail,
                        v -> config().swingTrail = v).tooltip(tooltip("swingTrail")));
                c.add(new Controls.Toggle(text("pullOutTrail"), () -> config().pullOutTrail,
                        v -> config().pullOutTrail = v).tooltip(tooltip("pullOutTrail")));
                // This toggle and the next apply only while swing trails are on.
                c.add(new Controls.Toggle(text("attackSwingsOnly"), () -> config().attackSwingsOnly,
                        v -> config().attackSwingsOnly = v)
                        .when(() -> config().swingTrail)
                        .tooltip(tooltip("attackSwingsOnly")));
                c.add(new Controls.Toggle(text("cooldownIntensity"), () -> config().cooldownIntensity,
                        v -> config().cooldownIntensity = v)
                        .when(() -> config().swingTrail)
                        .tooltip(tooltip("cooldownIntensity")));
                c.add(new Controls.Header(screenText("swings.others")));
                c.add(new Controls.Toggle(text("otherPlayers"), () -> config().otherPlayers,
                        v -> config().otherPlayers = v).tooltip(tooltip("otherPlayers")));
                // Distance runs from 0 to MAX_DISTANCE in whole blocks; the slider value is
                // rounded to an int.
                c.add(new Controls.Slider(text("otherPlayersDistance"), 0, TrailConfig.MAX_DISTANCE, 1,
                        () -> config().otherPlayersDistance,
                        v -> config().otherPlayersDistance = (int) Math.round(v),
                        Controls.Slider.integer("syviria.config.blocks", text("unlimited")))
                        .when(() -> config().otherPlayers)
                        .tooltip(tooltip("otherPlayersDistance")));
                // Copies defaults from a fresh TrailConfig, only for the fields this page shows.
                c.add(resetButton(config -> {
                    TrailConfig d = new TrailConfig();
                    config.swingTrail = d.swingTrail;
                    config.pullOutTrail = d.pullOutTrail;
                    config.attackSwingsOnly = d.attackSwingsOnly;
                    config.cooldownIntensity = d.cooldownIntensity;
                    config.otherPlayers = d.otherPlayers;
                    config.otherPlayersDistance = d.otherPlayersDistance;
                }));
                return c;
            }
        },
        /**
         * Items page: weapon categories plus an id list whose role depends on listMode.
         */
        ITEMS("syviria.screen.tab.items") {
            @Override
            List<Control> build(SyviriaScreen screen) {
                List<Control> c = new ArrayList<>();
                c.add(new Controls.Header(screenText("items.types")));
                c.add(new Controls.Note(() -> screenText("items.typesNote"), Theme.TEXT_DIM));
                // One toggle per category, all built through the category() helper below.
                c.add(category("swords", () -> config().categories.swords, v -> config().categories.swords = v));
                c.add(category("axes", () -> config().categories.axes, v -> config().categories.axes = v));
                c.add(category("pickaxes", () -> config().categories.pickaxes, v -> config().categories.pickaxes = v));
                c.add(category("shovels", () -> config().categories.shovels, v -> config().categories.shovels = v));
                c.add(category("hoes", () -> config().categories.hoes, v -> config().categories.hoes = v));
                c.add(category("spears", () -> config().categories.spears, v -> config().categories.spears = v));
                c.add(category("trident", () -> config().categories.trident, v -> config().categories.trident = v));
                c.add(category("mace", () -> config().categories.mace, v -> config().categories.mace = v));
                c.add(category("other", () -> config().categories.other, v -> config().categories.other = v));
                c.add(new Controls.Header(screenText("items.list")));
                c.add(new Controls.Choice<>(text("listMode"), List.of(TrailConfig.ListMode.values()),
                        v -> enumName("listMode", v), () -> config().listMode, v -> config().listMode = v)
                        .tooltip(tooltip("listMode")));
                // Removing an entry validates the config, like adding does. The list applies only
                // when listMode is not OFF.
                c.add(new Controls.ItemList(item -> {
                    config().itemList.remove(item);
                    config().validate();
                }).when(() -> config().listMode != TrailConfig.ListMode.OFF));
                c.add(new Controls.Buttons()
                        .add(() -> screenText("items.addHeld"), () -> {
                            ItemStack held = screen.minecraft.player == null
                                    ? ItemStack.EMPTY : screen.minecraft.player.getMainHandItem();
                            if (held.isEmpty()) {
                                screen.status(screenText("items.noHeld"), Theme.ERROR);
                                return;
                            }
                            // Uses the held item's registry id, so it goes through the same checks
                            // as typed ids.
                            addItem(screen, BuiltInRegistries.ITEM.getKey(held.getItem()).toString());
                        }, () -> screen.minecraft.player != null)
                        .add(screenText("items.addId"), () -> screen.openPopup(new PromptPopup(screen,
                                screenText("items.addTitle"), "minecraft:", 96,
                                ch -> ch > 32 && ch != 127,
                                value -> addItem(screen, value))))
                        .when(() -> config().listMode != TrailConfig.ListMode.OFF));
                c.add(new Controls.Note(() -> text("itemOverrides"), Theme.TEXT_DIM));
                // Restores default categories, turns the list off and empties it.
                c.add(resetButton(config -> {
                    config.categories = new TrailConfig.Categories();
                    config.listMode = TrailConfig.ListMode.OFF;
                    config.itemList.clear();
                }));
                return c;
            }

            // Builds a plain category toggle whose label key is syviria.config.category.<key>,
            // with no tooltip.
            private static Control category(String key, BooleanSupplier get, Consumer<Boolean> set) {
                return new Controls.Toggle(text("category." + key), get, set);
            }
        },
        /**
         * Performance page: detail, flash, idle effects on others and render path.
         */
        PERFORMANCE("syviria.screen.tab.performance") {
            @Override
            List<Control> build(SyviriaScreen screen) {
                List<Control> c = new ArrayList<>();
                c.add(new Controls.Toggle(text("lowDetail"), () -> config().lowDetail,
                        v -> config().lowDetail = v).tooltip(tooltip("lowDetail")));
                c.add(new Controls.Toggle(text("reducedFlash"), () -> config().reducedFlash,
                        v -> config().reducedFlash = v).tooltip(tooltip("reducedFlash")));
                c.add(new Controls.Toggle(text("idleEffectOthers"), () -> config().idleEffectOthers,
                        v -> config().idleEffectOthers = v)
                        .when(() -> look().idleStrength > 0)
                        .tooltip(tooltip("idleEffectOthers")));
                c.add(new Controls.Choice<>(text("renderPath"), List.of(TrailConfig.RenderPath.values()),
                        v -> enumName("renderPath", v), () -> config().renderPath,
                        v -> config().renderPath = v).tooltip(tooltip("renderPath")));
                // Copies only this page's fields from a fresh TrailConfig.
                c.add(resetButton(config -> {
                    TrailConfig d = new TrailConfig();
                    config.lowDetail = d.lowDetail;
                    config.reducedFlash = d.reducedFlash;
                    config.idleEffectOthers = d.idleEffectOthers;
                    config.renderPath = d.renderPath;
                }));
                return c;
            }
        };

        /**
         * Translation key of the tab's label in the rail.
         */
        private final String key;

        Tab(String key) {
            this.key = key;
        }

        /** Builds this tab's controls; called again on every rebuild. */
        abstract List<Control> build(SyviriaScreen screen);
    }
}
