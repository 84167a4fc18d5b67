package dev.syviria.screen;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;

/**
 * Colors, sizes and drawing helpers for the Syviria panel. All positions are panel-relative unless a
 * method says otherwise.
 */
final class Theme {
    /** Panel body, slightly translucent. */
    static final int PANEL = 0xE8101216;
    static final int PANEL_EDGE = 0xFF2C3038;
    static final int CONTROL = 0xFF262A31;
    static final int CONTROL_HOVER = 0xFF343943;
    static final int CONTROL_EDGE = 0xFF3C424D;
    /** Accent for selection edges and focused controls. */
    static final int ACCENT = 0xFF6FD3FF;
    static final int ACCENT_DIM = 0xFF2D5C70;
    static final int TEXT = 0xFFE8EAED;
    static final int TEXT_DIM = 0xFF9097A3;
    static final int TEXT_DISABLED = 0xFF5A606B;
    static final int ERROR = 0xFFFF6B6B;
    static final int SUCCESS = 0xFF7CE38B;

    /** Height of a list row. */
    static final int ROW = 16;
    static final int GAP = 5;
    static final int TOOLTIP_WIDTH = 220;

    private Theme() {
    }

    /**
     * A flat button; {@code selected} uses the dimmed accent fill and an accent edge. Labels that do not fit
     * are ellipsized rather than clipped.
     */
    static void button(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, Component label,
            boolean hovered, boolean selected, boolean enabled) {
        int fill;
        // Selection wins over hover and enabled. A selected disabled button still gets the accent
        // fill, but with disabled text.
        if (selected) {
            fill = ACCENT_DIM;
        } else if (hovered && enabled) {
            fill = CONTROL_HOVER;
        } else {
            fill = CONTROL;
        }
        int edge = selected ? ACCENT : CONTROL_EDGE;

        g.fill(x, y, x + w, y + h, fill);
        g.outline(x, y, w, h, edge);

        int color;
        if (!enabled) {
            color = TEXT_DISABLED;
        } else if (selected) {
            color = 0xFFFFFFFF;
        } else {
            color = TEXT;
        }
        // Leaves 3 pixels of padding on each side.
        String text = ellipsize(font, label.getString(), w - 6);
        // Centred using the width of the shortened text, not the original label.
        int tx = x + (w - font.width(text)) / 2;
        g.text(font, text, tx, y + (h - 8) / 2, color, false);
    }

    static String ellipsize(Font font, String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }
        String suffix = "...";
        int length = text.length();
        // Characters are removed from the end until the text plus "..." fits. If even "..." alone
        // is too wide, the result is just "..." and exceeds maxWidth.
        while (length > 0 && font.width(text.substring(0, length)) + font.width(suffix) > maxWidth) {
            length--;
        }
        return text.substring(0, length) + suffix;
    }

    /** A filled horizontal gradient, built from flat strips so it needs nothing beyond {@code fill}. */
    static void horizontalGradient(GuiGraphicsExtractor g, int x, int y, int w, int h, int leftRgb, int rightRgb) {
        // Between 1 and 24 strips; a width of 0 gives one empty strip. Integer bounds tile x to x
        // + w exactly, with no gaps: w 50 gives strips 2 or 3 wide.
        int slices = Math.max(1, Math.min(w, 24));
        for (int i = 0; i < slices; i++) {
            int x0 = x + w * i / slices;
            int x1 = x + w * (i + 1) / slices;

            // Each strip takes the colour at its centre. Alpha is forced opaque whatever the
            // inputs carry.
            int color = mix((i + 0.5f) / slices, leftRgb, rightRgb) | 0xFF000000;
            g.fill(x0, y, x1, y + h, color);
        }
    }

    /** Equal-width vertical color stripes. */
    static void stripes(GuiGraphicsExtractor g, int x, int y, int w, int h, int[] rgbColors) {
        for (int i = 0; i < rgbColors.length; i++) {
            // Uses the same gapless integer spacing and forces each colour opaque. An empty array
            // draws nothing.
            g.fill(x + w * i / rgbColors.length, y, x + w * (i + 1) / rgbColors.length, y + h, 0xFF000000 | rgbColors[i]);
        }
    }

    /** Mixes two colors in sRGB by t in [0,1]. */
    static int mix(float t, int colorA, int colorB) {
        return ARGB.srgbLerp(t, colorA, colorB);
    }

    static int withAlpha(int alphaByte, int rgb) {
        // Only the low 8 bits of alphaByte are used, so 0x180 becomes alpha 0x80; any alpha in rgb
        // is discarded.
        return (alphaByte & 0xFF) << 24 | (rgb & 0x00FFFFFF);
    }

    /** Word-wrapped text. */
    static void wrappedText(GuiGraphicsExtractor g, Font font, Component text, int x, int y, int width, int color) {
        g.textWithWordWrap(font, text, x, y, width, color, false);
    }

    static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Right and bottom edges are excluded, so two adjacent rectangles never both claim one
        // point.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
