/*
 * Supplies the config screen's widgets, each a Control that reports its height for a given width
 * from measure, then draws and handles clicks within the x, y and width it has been given. Current
 * settings are not cached: each widget reads them through a getter, or straight from
 * TrailConfig.INSTANCE, on every render and writes through a setter or callback on click. Choice
 * keeps per-option cells from its latest measure, so measure must run before its render or
 * mouseClicked. Dropdown and ColorSwatch pass editing to popups opened through the shared Ui, and
 * lookBar draws a look's colour bar for both the preset grid and the saved-looks rows.
 */
package dev.syviria.screen;

import dev.syviria.config.NamedLook;
import dev.syviria.config.ThemePresets;
import dev.syviria.config.TrailConfig;
import dev.syviria.config.TrailLook;
import dev.syviria.profile.TrailProfile;
import dev.syviria.profile.TrailProfiles;
import dev.syviria.trail.TrailItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleFunction;
import java.util.function.DoubleSupplier;
import java.util.function.Function;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/** The config screen's widget set. Every control extends {@link Control}. */
final class Controls {

    private Controls() {
    }

    /** A section title with a trailing rule line. */
    static final class Header extends Control {
        private final Component text;

        Header(Component text) {
            this.text = text;
        }

        @Override
        protected int measure(Font font, int width) {
            return 16;
        }

        @Override
        void render(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY) {
            g.text(font, text, x, y + 4, Theme.ACCENT, false);
            // The rule starts 4 px past the end of the title text and runs as a 1-px line to the
            // control's right edge.
            int textEnd = x + font.width(text) + 4;
            g.fill(textEnd, y + 8, x + width, y + 9, Theme.PANEL_EDGE);
        }
    }

    /** Wrapped informational text. */
    static final class Note extends Control {
        private final Supplier<Component> text;
        private final int color;

        Note(Supplier<Component> text, int color) {
            this.text = text;
            this.color = color;
        }

        @Override
        protected int measure(Font font, int width) {
            Component text = this.text.get();
            // Height is 10 px per wrapped line plus 2, so text wrapping to 3 lines gives 32; empty
            // text takes no space at all, and max(1, …) keeps non-empty text that splits into no
            // lines at one line.
            return text.getString().isEmpty() ? 0 : Math.max(1, font.split(text, width).size()) * 10 + 2;
        }

        @Override
        void render(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY) {
            Theme.wrappedText(g, font, text.get(), x, y + 1, width, color);
        }
    }

    /**
     * A labelled on/off switch at the right edge; a click flips the value read from the getter and
     * hands the result to the setter.
     */
    static final class Toggle extends Control {
        private final Component label;
        private final BooleanSupplier getter;
        private final Consumer<Boolean> setter;

        Toggle(Component label, BooleanSupplier getter, Consumer<Boolean> setter) {
            this.label = label;
            this.getter = getter;
            this.setter = setter;
        }

        @Override
        protected int measure(Font font, int width) {
            return 16;
        }

        @Override
        void render(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY) {
            boolean on = getter.getAsBoolean();
            boolean hovered = enabled() && contains(mouseX, mouseY);
            // The label is cut 30 px short of the width to leave room for the 22-px switch and a
            // gap.
            g.text(font, Theme.ellipsize(font, label.getString(), width - 30), x, y + 4,
                    hovered ? 0xFFFFFFFF : labelColor(), false);
            int sx = x + width - 22;
            int sy = y + 3;
            // While disabled the track keeps the plain control colour whatever the state; enabled,
            // it is accent when on and the hover colour when off.
            int track = !enabled() ? Theme.CONTROL : on ? Theme.ACCENT : Theme.CONTROL_HOVER;
            g.fill(sx, sy, sx + 22, sy + 10, track);
            g.outline(sx, sy, 22, 10, on && enabled() ? Theme.ACCENT : Theme.CONTROL_EDGE);
            // The 8-px knob sits 1 px inside the 22-px track at either end: sx + 1 when off, sx +
            // 13 when on (13 + 8 = 21).
            int knobX = on ? sx + 13 : sx + 1;
            g.fill(knobX, sy + 1, knobX + 8, sy + 9, enabled() ? 0xFFFFFFFF : Theme.TEXT_DISABLED);
        }

        @Override
        boolean mouseClicked(double mx, double my, int button) {
            // Flips the getter's current value, not a cached one, so a setter that alters or
            // rejects the value shows up on the next render.
            setter.accept(!getter.getAsBoolean());
            return false;
        }
    }

    /** A discrete slider: click anywhere on the track to set, drag to scrub. */
    static final class Slider extends Control {
        private final Component label;
        private final double min;
        private final double max;
        private final double step;
        private final DoubleSupplier getter;
        private final Consumer<Double> setter;
        private final DoubleFunction<String> format;

        Slider(Component label, double min, double max, double step, DoubleSupplier getter,
                Consumer<Double> setter, DoubleFunction<String> format) {
            this.label = label;
            this.min = min;
            this.max = max;
            this.step = step;
            this.getter = getter;
            this.setter = setter;
            this.format = format;
        }

        @Override
        protected int measure(Font font, int width) {
            return 24;
        }

        @Override
        void render(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY) {
            double value = getter.getAsDouble();
            String text = format.apply(value);
            boolean hovered = enabled() && contains(mouseX, mouseY);
            // The label is ellipsized to the space left of the value readout and a 6-px gap, so a
            // long readout shortens the label rather than itself.
            g.text(font, Theme.ellipsize(font, label.getString(), width - font.width(text) - 6), x, y + 2,
                    hovered ? 0xFFFFFFFF : labelColor(), false);
            g.text(font, text, x + width - font.width(text), y + 2, enabled() ? Theme.TEXT_DIM : Theme.TEXT_DISABLED, false);

            int trackY = y + 15;
            g.fill(x, trackY, x + width, trackY + 4, Theme.CONTROL);
            // t is the value's position within [min, max], clamped before use so an out-of-range
            // value still draws between empty and full; min 0, max 2, value 0.5 and width 120 give
            // t 0.25 and fillEnd x + 30.
            float t = (float) ((value - min) / (max - min));
            int fillEnd = x + Math.round(Mth.clamp(t, 0.0f, 1.0f) * width);
            g.fill(x, trackY, fillEnd, trackY + 4, enabled() ? Theme.ACCENT_DIM : Theme.CONTROL_HOVER);
            // The 6-px knob is centred on fillEnd but kept within [x, x + width - 6] so it never
            // hangs off either end of the track.
            int knob = Mth.clamp(fillEnd - 3, x, x + width - 6);
            g.fill(knob, trackY - 3, knob + 6, trackY + 7, enabled() ? (hovered ? 0xFFFFFFFF : Theme.ACCENT) : Theme.TEXT_DISABLED);
        }

        @Override
        boolean mouseClicked(double mx, double my, int button) {
            // A click sets the value as if dragged to that point; this is the only control here
            // that returns true from mouseClicked and the only one overriding mouseDragged.
            mouseDragged(mx, my);
            return true;
        }

        @Override
        void mouseDragged(double mx, double my) {
            // Maps the pointer's x across the whole track width to t in [0, 1]; points left or
            // right of the track pin to min or max.
            double t = Mth.clamp((mx - x) / width, 0.0, 1.0);
            double value = min + t * (max - min);
            // Snaps to the nearest whole multiple of step, then clamps because rounding can pass
            // max: min 0, max 10, step 4 at the right end gives 10 / 4 = 2.5, rounded to 3, so 12,
            // clamped to 10; with step 0.05 over [0, 1] and the pointer 43.5% along, 8.7 rounds to
            // 9, giving 0.45.
            value = Math.round(value / step) * step;
            setter.accept(Mth.clamp(value, min, max));
        }

        static DoubleFunction<String> percent() {
            // A fraction shows as a whole percentage: 0.456 becomes "46%".
            return v -> Math.round(v * 100.0) + "%";
        }

        static DoubleFunction<String> percentOr(Component zero) {
            // Shows the zero label in place of "0%" whenever the value rounds to 0 percent, so
            // 0.004 shows the zero label too.
            return v -> Math.round(v * 100.0) == 0 ? zero.getString() : Math.round(v * 100.0) + "%";
        }

        static DoubleFunction<String> integer(String key, Component zero) {
            // Rounds to a whole number and passes it as the translation's argument; with a null
            // zero label, 0 is formatted like any other value.
            return v -> Math.round(v) == 0 && zero != null
                    ? zero.getString() : Component.translatable(key, Math.round(v)).getString();
        }

        static DoubleFunction<String> decimals(String suffix) {
            // Locale.ROOT fixes the decimal point whatever the player's locale: 1.5 with suffix
            // "x" gives "1.50x".
            return v -> String.format(Locale.ROOT, "%.2f%s", v, suffix);
        }
    }

    /** A segmented-button choice over a closed set of values. Wraps onto extra rows on narrow widths. */
    static final class Choice<T> extends Control {
        private static final int BUTTON_HEIGHT = 14;
        private final Component label;
        private final List<T> options;
        private final Function<T, Component> names;
        private final Supplier<T> getter;
        private final Consumer<T> setter;
        /** Per-option {x, y, width} cells from the last {@link #measure}. */
        private final List<int[]> boxes = new ArrayList<>();

        Choice(Component label, List<T> options, Function<T, Component> names, Supplier<T> getter,
                Consumer<T> setter) {
            this.label = label;
            this.options = options;
            this.names = names;
            this.getter = getter;
            this.setter = setter;
        }

        @Override
        protected int measure(Font font, int width) {
            // Lays buttons out left to right in rows 16 px apart, starting 12 px down under the
            // label; each button is its text width plus 10, capped at the full width, with 2 px
            // between buttons.
            boxes.clear();
            int bx = 0;
            int by = 12;
            for (T option : options) {
                int w = Math.min(width, font.width(names.apply(option)) + 10);
                // Wraps only when the row already holds a button, so an oversized option never
                // leaves an empty row before it; at width 100, buttons 40, 50 and 30 wide go at 0
                // and 42, and the third would end at 124, so it wraps to (0, 28).
                if (bx > 0 && bx + w > width) {
                    bx = 0;
                    by += 16;
                }
                boxes.add(new int[] {bx, by, w});
                bx += w + 2;
            }
            // Height runs to the bottom of the last row plus 2: for the example above, 28 + 14 + 2
            // = 44.
            return by + BUTTON_HEIGHT + 2;
        }

        @Override
        void render(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY) {
            g.text(font, label, x, y + 1, labelColor(), false);
            T current = getter.get();
            for (int i = 0; i < options.size(); i++) {
                // Uses the cells from the latest measure; the options list is fixed, so its
                // indices line up with the boxes.
                int[] box = boxes.get(i);
                int bx = x + box[0];
                int by = y + box[1];
                boolean hovered = enabled() && Theme.inside(mouseX, mouseY, bx, by, box[2], BUTTON_HEIGHT);
                // The option equal by equals to the getter's value is drawn selected.
                Theme.button(g, font, bx, by, box[2], BUTTON_HEIGHT, names.apply(options.get(i)),
                        hovered, options.get(i).equals(current), enabled());
            }
        }

        @Override
        boolean mouseClicked(double mx, double my, int button) {
            for (int i = 0; i < options.size(); i++) {
                int[] box = boxes.get(i);
                // The first cell holding the point wins; clicks on the label strip or the gaps
                // between buttons change nothing.
                if (Theme.inside(mx, my, x + box[0], y + box[1], box[2], BUTTON_HEIGHT)) {
                    setter.accept(options.get(i));
                    break;
                }
            }
            return false;
        }
    }

    /**
     * A label plus a select box that opens a {@link DropdownPopup}, for pickers that outgrow the
     * segmented {@link Choice}. Options may be grouped under {@link #sections section} headings.
     */
    static final class Dropdown<T> extends Control {
        private final Ui ui;
        private final Component label;
        private final Supplier<List<T>> options;
        private final Function<T, Component> names;
        private final Supplier<T> getter;
        private final Consumer<T> setter;
        /**
         * By default no option has a section heading.
         */
        private Function<T, @Nullable Component> sections = option -> null;

        Dropdown(Ui ui, Component label, Supplier<List<T>> options, Function<T, Component> names,
                Supplier<T> getter, Consumer<T> setter) {
            this.ui = ui;
            this.label = label;
            this.options = options;
            this.names = names;
            this.getter = getter;
            this.setter = setter;
        }

        /** Labels options with section headings; a heading repeated by consecutive options shows once. */
        Dropdown<T> sections(Function<T, @Nullable Component> sections) {
            this.sections = sections;
            return this;
        }

        /** Label left, box starts at 2/5 of the width. */
        private int boxX() {
            // Width 200 puts the box at x + 80, leaving it 120 px wide.
            return x + width * 2 / 5;
        }

        @Override
        protected int measure(Font font, int width) {
            return 16;
        }

        @Override
        void render(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY) {
            int bx = boxX();
            g.text(font, Theme.ellipsize(font, label.getString(), bx - x - 4), x, y + 4, labelColor(), false);
            int bw = x + width - bx;
            boolean hovered = enabled() && Theme.inside(mouseX, mouseY, bx, y, bw, 14);
            g.fill(bx, y, bx + bw, y + 16 - 2, hovered ? Theme.CONTROL_HOVER : Theme.CONTROL);
            g.outline(bx, y, bw, 14, Theme.CONTROL_EDGE);
            // The current value's name is ellipsized to leave 16 px for padding and the arrow at
            // the right.
            String value = Theme.ellipsize(font, names.apply(getter.get()).getString(), bw - 16);
            g.text(font, value, bx + 4, y + 3, enabled() ? Theme.TEXT : Theme.TEXT_DISABLED, false);
            g.text(font, "▾", bx + bw - 9, y + 3, Theme.TEXT_DIM, false);
        }

        @Override
        boolean mouseClicked(double mx, double my, int button) {
            int bx = boxX();
            List<T> options = this.options.get();
            // Clicks on the label side do nothing, and an empty option list opens no popup.
            if (mx < bx || options.isEmpty()) {
                return false;
            }
            // Builds the popup's rows: a heading row, marked -1 in rowOption, goes before an
            // option whose heading differs from the previous option's, and other rows map back to
            // their option index; A and B under S1 then C under S2 give rows [S1, A, B, S2, C] and
            // rowOption [-1, 0, 1, -1, 2].
            List<Component> labels = new ArrayList<>();
            List<Integer> rowOption = new ArrayList<>();
            Component section = null;
            for (int i = 0; i < options.size(); i++) {
                Component next = sections.apply(options.get(i));
                // Headings compare by their string text, and an option with no heading resets the
                // run, so the same heading after it is shown again.
                if (next != null && (section == null || !next.getString().equals(section.getString()))) {
                    labels.add(next);
                    rowOption.add(-1);
                }
                section = next;
                labels.add(names.apply(options.get(i)));
                rowOption.add(i);
            }
            // Turns the current value's option index into its row index; a value not in the list
            // gives -1, which can match only a heading row, and the popup never draws heading rows
            // in the selected colour.
            int selected = rowOption.indexOf(options.indexOf(getter.get()));
            // The popup opens under the box at the box's width; its lambdas keep the list fetched
            // for this click, so a picked row maps back through these same rows, and -1 rows are
            // passed as inert headings.
            ui.openPopup(new DropdownPopup(ui, bx, y + 16 - 2, x + width - bx, labels, selected, row -> {
                int option = rowOption.get(row);
                if (option >= 0) {
                    setter.accept(options.get(option));
                }
            }, row -> rowOption.get(row) < 0));
            return false;
        }
    }

    /** A color row: hex readout plus a swatch that opens the {@link ColorPickerPopup}. */
    static final class ColorSwatch extends Control {
        private final Ui ui;
        private final Component label;
        private final IntSupplier getter;
        private final IntConsumer setter;

        ColorSwatch(Ui ui, Component label, IntSupplier getter, IntConsumer setter) {
            this.ui = ui;
            this.label = label;
            this.getter = getter;
            this.setter = setter;
        }

        @Override
        protected int measure(Font font, int width) {
            return 16;
        }

        @Override
        void render(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY) {
            int rgb = getter.getAsInt();
            boolean hovered = enabled() && contains(mouseX, mouseY);
            String hex = TrailConfig.hex(rgb);
            // The label gets the width less 70 px, the room kept for the hex readout and the 22-px
            // swatch.
            g.text(font, Theme.ellipsize(font, label.getString(), width - 70), x, y + 4,
                    hovered ? 0xFFFFFFFF : labelColor(), false);
            int sx = x + width - 22;
            // The hex readout is right-aligned to end 4 px left of the swatch.
            g.text(font, hex, sx - 4 - font.width(hex), y + 4, enabled() ? Theme.TEXT_DIM : Theme.TEXT_DISABLED, false);
            // Alpha is forced to opaque so the swatch shows the RGB value whatever the top byte of
            // the stored int holds.
            g.fill(sx, y + 1, sx + 22, y + 16 - 3, 0xFF000000 | rgb);
            g.outline(sx, y + 1, 22, 12, hovered ? 0xFFFFFFFF : Theme.CONTROL_EDGE);
            // When disabled, a further fill is drawn over the swatch to dim it.
            if (!enabled()) {
                g.fill(sx, y + 1, sx + 22, y + 16 - 3, 0xA0101216);
            }
        }

        @Override
        boolean mouseClicked(double mx, double my, int button) {
            // The picker starts from the current colour and writes back through the same setter.
            ui.openPopup(new ColorPickerPopup(ui, getter.getAsInt(), setter));
            return false;
        }
    }

    /** A row of equal-width command buttons. */
    static final class Buttons extends Control {
        /**
         * Label and enabled state are suppliers, re-evaluated on every render and click.
         */
        record Entry(Supplier<Component> label, Runnable action, BooleanSupplier enabled) {
        }

        private final List<Entry> entries = new ArrayList<>();

        Buttons add(Component label, Runnable action) {
            // The fixed-label form is always enabled.
            entries.add(new Entry(() -> label, action, () -> true));
            return this;
        }

        Buttons add(Supplier<Component> label, Runnable action, BooleanSupplier enabled) {
            entries.add(new Entry(label, action, enabled));
            return this;
        }

        @Override
        protected int measure(Font font, int width) {
            return 18;
        }

        private int buttonWidth() {
            // Splits the width evenly after 2-px gaps, leaving the division's remainder unused at
            // the right: width 200 with 3 entries gives (200 - 4) / 3 = 65, so buttons start at x,
            // x + 67 and x + 134.
            return (width - 2 * (entries.size() - 1)) / entries.size();
        }

        @Override
        void render(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY) {
            int w = buttonWidth();
            for (int i = 0; i < entries.size(); i++) {
                Entry entry = entries.get(i);
                int bx = x + i * (w + 2);
                boolean enabled = enabled() && entry.enabled().getAsBoolean();
                boolean hovered = enabled && Theme.inside(mouseX, mouseY, bx, y, w, 16);
                Theme.button(g, font, bx, y, w, 16, entry.label().get(), hovered, false, enabled);
            }
        }

        @Override
        boolean mouseClicked(double mx, double my, int button) {
            int w = buttonWidth();
            for (int i = 0; i < entries.size(); i++) {
                Entry entry = entries.get(i);
                // Runs at most one action per click, and only for an entry whose own enabled
                // supplier is true.
                if (entry.enabled().getAsBoolean() && Theme.inside(mx, my, x + i * (w + 2), y, w, 16)) {
                    entry.action().run();
                    break;
                }
            }
            return false;
        }
    }

    /** The configured item list; each row has a remove button. */
    static final class ItemList extends Control {
        private static final int ROW_HEIGHT = 16;
        private final Consumer<String> onRemove;

        ItemList(Consumer<String> onRemove) {
            this.onRemove = onRemove;
        }

        private static List<String> items() {
            // Reads the live config list on each call, so height and rows follow additions and
            // removals without rebuilding the control.
            return TrailConfig.INSTANCE.itemList;
        }

        @Override
        protected int measure(Font font, int width) {
            // An empty list still takes 12 px for its placeholder line.
            return items().isEmpty() ? 12 : items().size() * ROW_HEIGHT;
        }

        @Override
        void render(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY) {
            List<String> items = items();
            if (items.isEmpty()) {
                g.text(font, Component.translatable("syviria.screen.items.none"), x, y + 2,
                        enabled() ? Theme.TEXT_DIM : Theme.TEXT_DISABLED, false);
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                int ry = y + i * ROW_HEIGHT;
                // Each row is the name cell plus an 18-px column: a 2-px gap and the 16-px remove
                // button.
                int nameWidth = width - 18;
                g.fill(x, ry, x + nameWidth, ry + ROW_HEIGHT - 2, Theme.CONTROL);
                g.text(font, Theme.ellipsize(font, items.get(i), nameWidth - 8), x + 4, ry + 3, labelColor(), false);
                int bx = x + nameWidth + 2;
                boolean hovered = enabled() && Theme.inside(mouseX, mouseY, bx, ry, 16, 14);
                Theme.button(g, font, bx, ry, 16, 14, Component.literal("✕"), hovered, false, enabled());
            }
        }

        @Override
        boolean mouseClicked(double mx, double my, int button) {
            List<String> items = items();
            // The row comes from the vertical offset alone at 16 px per row, truncated toward
            // zero, so 37 px down is row 2; only a click in the rightmost 16 px, the remove
            // button's column, removes the item.
            int index = (int) ((my - y) / ROW_HEIGHT);
            if (index >= 0 && index < items.size() && mx >= x + width - 16) {
                onRemove.accept(items.get(index));
            }
            return false;
        }
    }

    /** The preset tiles, two per row: click picks one. */
    static final class PresetGrid extends Control {
        private static final int TILE_HEIGHT = 26;
        private final List<ThemePresets.Preset> presets;
        private final Consumer<ThemePresets.Preset> onPick;

        PresetGrid(List<ThemePresets.Preset> presets, Consumer<ThemePresets.Preset> onPick) {
            this.presets = presets;
            this.onPick = onPick;
        }

        @Override
        protected int measure(Font font, int width) {
            // Rows are half the preset count rounded up, each a 26-px tile plus 3 px spacing: 5
            // presets take 3 rows, 87 px.
            int rows = (presets.size() + 1) / 2;
            return rows * (TILE_HEIGHT + 3);
        }

        private int tileWidth() {
            // Two columns with a 3-px gap between them.
            return (width - 3) / 2;
        }

        @Override
        void render(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY) {
            int w = tileWidth();
            for (int i = 0; i < presets.size(); i++) {
                ThemePresets.Preset preset = presets.get(i);
                // Preset i goes in column i % 2 and row i / 2; mouseClicked repeats this geometry,
                // so the two must change together.
                int tx = x + (i % 2) * (w + 3);
                int ty = y + (i / 2) * (TILE_HEIGHT + 3);
                boolean hovered = Theme.inside(mouseX, mouseY, tx, ty, w, TILE_HEIGHT);
                g.fill(tx, ty, tx + w, ty + TILE_HEIGHT, hovered ? Theme.CONTROL_HOVER : Theme.CONTROL);
                g.outline(tx, ty, w, TILE_HEIGHT, hovered ? 0xFFFFFFFF : Theme.CONTROL_EDGE);
                g.text(font, Theme.ellipsize(font, Component.translatable(preset.translationKey()).getString(), w - 8),
                        tx + 4, ty + 4, Theme.TEXT, false);
                // A 4-px bar along the bottom of the tile previews the preset's look.
                lookBar(g, preset.look(), tx + 4, ty + TILE_HEIGHT - 8, w - 8, 4);
            }
        }

        @Override
        boolean mouseClicked(double mx, double my, int button) {
            int w = tileWidth();
            for (int i = 0; i < presets.size(); i++) {
                int tx = x + (i % 2) * (w + 3);
                int ty = y + (i / 2) * (TILE_HEIGHT + 3);
                if (Theme.inside(mx, my, tx, ty, w, TILE_HEIGHT)) {
                    onPick.accept(presets.get(i));
                    break;
                }
            }
            return false;
        }
    }

    /** Stripe colors for an AUTO look whose profile has no key color: the swords' auto colors. */
    private static final int[] AUTO_STRIPES = {
            TrailItems.autoColor("diamond_sword", false),
            TrailItems.autoColor("golden_sword", false),
            TrailItems.autoColor("iron_sword", false),
            TrailItems.autoColor("netherite_sword", false),
            TrailItems.autoColor("copper_sword", false),
    };

    /** A look's swatch: in AUTO, a gradient from its profile's key color if it has one, else fixed
     * striping; otherwise a gradient from the look's own custom color. */
    static void lookBar(GuiGraphicsExtractor g, TrailLook look, int x, int y, int w, int h) {
        // A profile string that does not parse gives no id and so no profile, which falls through
        // to the striped or custom-colour branch.
        Identifier id = Identifier.tryParse(look.profile);
        TrailProfile profile = id == null
                ? null : TrailProfiles.all().get(id);
        // A key colour counts as set only when non-negative.
        if (look.colorMode == TrailLook.ColorMode.AUTO && profile != null && profile.keyColor >= 0) {
            int key = profile.keyColor;
            // The gradient runs from the key colour to a mix of it with Theme.CONTROL at 0.75.
            Theme.horizontalGradient(g, x, y, w, h, key, Theme.mix(0.75f, key, Theme.CONTROL));
        } else if (look.colorMode == TrailLook.ColorMode.AUTO) {
            Theme.stripes(g, x, y, w, h, AUTO_STRIPES);
        } else {
            // Every non-AUTO mode uses the look's custom colour.
            int rgb = look.customColorRgb();
            Theme.horizontalGradient(g, x, y, w, h, rgb, Theme.mix(0.75f, rgb, Theme.CONTROL));
        }
    }

    /** The saved-looks rows: click loads, the two minis rename and delete. */
    static final class SavedLooks extends Control {
        private static final int ROW_HEIGHT = 18;
        private final Consumer<NamedLook> onLoad;
        private final Consumer<NamedLook> onRename;
        private final Consumer<NamedLook> onDelete;

        SavedLooks(Consumer<NamedLook> onLoad, Consumer<NamedLook> onRename, Consumer<NamedLook> onDelete) {
            this.onLoad = onLoad;
            this.onRename = onRename;
            this.onDelete = onDelete;
        }

        private static List<NamedLook> looks() {
            // Read live from the config, as ItemList does, so loads, renames and deletes show on
            // the next measure and render.
            return TrailConfig.INSTANCE.savedLooks;
        }

        @Override
        protected int measure(Font font, int width) {
            return looks().isEmpty() ? 12 : looks().size() * ROW_HEIGHT;
        }

        @Override
        void render(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY) {
            List<NamedLook> looks = looks();
            if (looks.isEmpty()) {
                g.text(font, Component.translatable("syviria.screen.looks.none"), x, y + 2, Theme.TEXT_DIM, false);
                return;
            }
            for (int i = 0; i < looks.size(); i++) {
                NamedLook saved = looks.get(i);
                int ry = y + i * ROW_HEIGHT;
                // The name cell leaves 40 px on the right for two 16-px icon buttons at +2 and
                // +20, which end 4 px short of the right edge.
                int nameWidth = width - 36 - 4;
                boolean nameHovered = Theme.inside(mouseX, mouseY, x, ry, nameWidth, ROW_HEIGHT - 2);
                g.fill(x, ry, x + nameWidth, ry + ROW_HEIGHT - 2, nameHovered ? Theme.CONTROL_HOVER : Theme.CONTROL);
                g.outline(x, ry, nameWidth, ROW_HEIGHT - 2, nameHovered ? 0xFFFFFFFF : Theme.CONTROL_EDGE);
                // A 4-px swatch at the left of the name cell; the name text starts at x + 11 to
                // clear it.
                lookBar(g, saved.look, x + 3, ry + 3, 4, ROW_HEIGHT - 8);
                g.text(font, Theme.ellipsize(font, saved.name, nameWidth - 14), x + 11, ry + 4, Theme.TEXT, false);
                iconButton(g, font, x + nameWidth + 2, ry, "✎", mouseX, mouseY);
                iconButton(g, font, x + nameWidth + 20, ry, "✕", mouseX, mouseY);
            }
        }

        private void iconButton(GuiGraphicsExtractor g, Font font, int bx, int by, String icon, int mouseX, int mouseY) {
            boolean hovered = Theme.inside(mouseX, mouseY, bx, by, 16, 16);
            Theme.button(g, font, bx, by, 16, 16, Component.literal(icon), hovered, false, true);
        }

        @Override
        boolean mouseClicked(double mx, double my, int button) {
            List<NamedLook> looks = looks();
            // Row index at 18 px per row, truncated toward zero: 40 px down is row 2.
            int index = (int) ((my - y) / ROW_HEIGHT);
            if (index < 0 || index >= looks.size()) {
                return false;
            }
            NamedLook saved = looks.get(index);
            int nameWidth = width - 36 - 4;
            // Columns split at the name cell's edge and 18 px past it, so the gap before the
            // pencil counts as rename and everything right of the pencil as delete; at width 200 a
            // click loads below x + 160, renames below x + 178 and deletes beyond.
            if (mx < x + nameWidth) {
                onLoad.accept(saved);
            } else if (mx < x + nameWidth + 18) {
                onRename.accept(saved);
            } else {
                onDelete.accept(saved);
            }
            return false;
        }
    }
}
