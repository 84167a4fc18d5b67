/*
 * A modal colour picker that edits a 24-bit RGB colour through a hue/saturation wheel, a value
 * bar, a hex text field and a grid of recent colours. Each edit path (dragging, typing hex,
 * clicking a recent swatch) updates the hue, saturation and value fields, records the exact RGB in
 * chosen, and pushes it straight to the setter, so the caller previews it live. Done, Enter or a
 * click outside the popup commits chosen and adds it to the recent colours when it differs from
 * the starting colour. Cancel hands the original back through the setter. The wheel image is
 * generated once into a shared dynamic texture and drawn tinted by value.
 */
package dev.syviria.screen;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.NativeImage;

import dev.syviria.config.TrailConfig;

import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;

final class ColorPickerPopup extends Popup {
    private static final Identifier WHEEL_ID =
            Identifier.fromNamespaceAndPath("syviria", "dynamic/color_wheel");
    /**
     * The wheel is generated at 128 pixels square and drawn scaled down to WHEEL pixels on screen.
     */
    private static final int WHEEL_TEXTURE = 128;
    private static final int WHEEL = 96;
    private static final int BAR_WIDTH = 10;
    /**
     * Shared by every picker instance, so the texture is built and registered only the first time
     * a picker is opened.
     */
    private static boolean wheelUploaded;

    private final Ui ui;
    private final int original;
    private final IntConsumer setter;
    private final TextField hexField;
    private float hue, saturation, value;
    private int dragging; // 0 none, 1 wheel, 2 value bar
    private int chosen; // the exact colour last applied; HSV round trips can be one step off

    ColorPickerPopup(Ui ui, int rgb, IntConsumer setter) {
        this.ui = ui;
        // Any alpha bits are dropped, so original is a plain 24-bit colour comparable with chosen
        // in accept().
        this.original = rgb & 0xFFFFFF;
        this.chosen = original;
        this.setter = setter;
        float[] hsv = rgbToHsv(original);
        hue = hsv[0];
        saturation = hsv[1];
        value = hsv[2];
        // The field's filter admits only '#' and hexadecimal digits as typed characters.
        hexField = new TextField(TrailConfig.hex(original), 7, c -> c == '#' || Character.digit(c, 16) >= 0);
        ensureWheelTexture();
    }

    @Override
    void layout(Ui ui) {
        // With the constants this is 8+96+6+10+8+66+8 = 202 wide and 20+96+32 = 148 tall.
        width = 8 + WHEEL + 6 + BAR_WIDTH + 8 + 66 + 8;
        height = 20 + WHEEL + 32;
        // Centres the popup in the panel while keeping 4 pixels from each side, and the left
        // margin wins when the panel is too narrow for both.
        x = Math.max(4, Math.min(ui.panelWidth() - width - 4, (ui.panelWidth() - width) / 2));
        y = Math.max(4, (ui.screenHeight() - height) / 2);
    }

    private int wheelX() {
        return x + 8;
    }

    private int wheelY() {
        return y + 20;
    }

    private int barX() {
        return wheelX() + WHEEL + 6;
    }

    private int sideX() {
        return barX() + BAR_WIDTH + 8;
    }

    private int current() {
        return Mth.hsvToRgb(hue, saturation, value) & 0xFFFFFF;
    }

    @Override
    void render(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        Font font = ui.font();
        frame(g);
        g.text(font, Component.translatable("syviria.screen.picker.title"),
                x + 8, y + 7, Theme.TEXT, false);

        // Hue wheel, darkened by the current value.
        int gray = Math.round(value * 255);
        // The white-centred, full-brightness wheel is tinted by a gray of value, so value 0.5
        // draws it at gray 128.
        g.blit(RenderPipelines.GUI_TEXTURED, WHEEL_ID, wheelX(), wheelY(), 0, 0,
                WHEEL, WHEEL, WHEEL_TEXTURE, WHEEL_TEXTURE, WHEEL_TEXTURE, WHEEL_TEXTURE,
                ARGB.color(255, gray, gray, gray));
        // The marker sits at angle hue·2π and radius saturation·47 from the centre; hue 0.25 at
        // saturation 1 lands 47 pixels straight below the centre, since screen y grows downward.
        float angle = hue * ((float) (Math.PI * 2));
        int markerX = wheelX() + WHEEL / 2 + Math.round(Mth.cos(angle) * saturation * (WHEEL / 2 - 1));
        int markerY = wheelY() + WHEEL / 2 + Math.round(Mth.sin(angle) * saturation * (WHEEL / 2 - 1));
        // Black outside and white inside keep the marker visible on both light and dark colours.
        g.outline(markerX - 3, markerY - 3, 7, 7, 0xFF000000);
        g.outline(markerX - 2, markerY - 2, 5, 5, 0xFFFFFFFF);

        // Value bar.
        int top = 0xFF000000 | Mth.hsvToRgb(hue, saturation, 1);
        // Runs from the current hue and saturation at full value at the top down to black.
        g.fillGradient(barX(), wheelY(), barX() + BAR_WIDTH, wheelY() + WHEEL, top, 0xFF000000);
        g.outline(barX(), wheelY(), BAR_WIDTH, WHEEL, Theme.CONTROL_EDGE);
        // Value 1 puts the marker on the top row and value 0 on the bottom row, 95 pixels lower.
        int barMarker = wheelY() + Math.round((1 - value) * (WHEEL - 1));
        g.fill(barX() - 2, barMarker - 1, barX() + BAR_WIDTH + 2, barMarker + 1, 0xFFFFFFFF);

        // Swatch: original vs. current.
        int sx = sideX();
        int sy = wheelY();
        // Left half shows the colour the popup opened with, right half the current HSV colour.
        g.fill(sx, sy, sx + 33, sy + 18, 0xFF000000 | original);
        g.fill(sx + 33, sy, sx + 66, sy + 18, 0xFF000000 | current());
        g.outline(sx, sy, 66, 18, Theme.CONTROL_EDGE);
        hexField.render(g, font, sx, sy + 24, 66, 14);

        // Recent colours (4x2).
        g.text(font, Component.translatable("syviria.screen.picker.recent"),
                sx, sy + 44, Theme.TEXT_DIM, false);
        List<String> recent = TrailConfig.INSTANCE.recentColors;
        // Four slots per row at a 17-pixel pitch, so slot 5 sits in column 1 of row 1; missing or
        // unparseable entries are drawn as empty outlines.
        for (int i = 0; i < TrailConfig.MAX_RECENT_COLORS; i++) {
            int rx = sx + (i % 4) * 17;
            int ry = sy + 55 + (i / 4) * 17;
            Integer color = i < recent.size() ? TrailConfig.parseColor(recent.get(i)) : null;
            if (color != null) {
                g.fill(rx, ry, rx + 15, ry + 15, 0xFF000000 | color);
                g.outline(rx, ry, 15, 15, Theme.inside(mouseX, mouseY, rx, ry, 15, 15) ? 0xFFFFFFFF : Theme.CONTROL_EDGE);
            } else {
                g.outline(rx, ry, 15, 15, Theme.PANEL_EDGE);
            }
        }

        int by = y + height - 22;
        // Two equal buttons with 8-pixel margins and a 4-pixel gap: (202 − 20) / 2 = 91 each.
        int bw = (width - 16 - 4) / 2;
        Theme.button(g, font, x + 8, by, bw, 16, Component.translatable("gui.done"),
                Theme.inside(mouseX, mouseY, x + 8, by, bw, 16), false, true);
        Theme.button(g, font, x + 12 + bw, by, bw, 16, Component.translatable("gui.cancel"),
                Theme.inside(mouseX, mouseY, x + 12 + bw, by, bw, 16), false, true);
    }

    @Override
    void mouseClicked(double mx, double my, int button) {
        // The hit test covers the whole square; corner clicks outside the circle still work
        // because mouseDragged caps saturation at 1.
        if (Theme.inside(mx, my, wheelX(), wheelY(), WHEEL, WHEEL)) {
            dragging = 1;
            // Reusing the drag handler makes a single click set the colour immediately.
            mouseDragged(mx, my);
            return;
        }
        // The bar's hit area is widened 2 pixels each side to match the width of its marker.
        if (Theme.inside(mx, my, barX() - 2, wheelY(), BAR_WIDTH + 4, WHEEL)) {
            dragging = 2;
            mouseDragged(mx, my);
            return;
        }
        int sx = sideX();
        int sy = wheelY();
        // Any click that misses the wheel and bar resets focus, so clicking elsewhere unfocuses
        // the hex field.
        hexField.focused = Theme.inside(mx, my, sx, sy + 24, 66, 14);
        List<String> recent = TrailConfig.INSTANCE.recentColors;
        // Uses the same grid geometry as render, testing only entries that exist and parse.
        for (int i = 0; i < recent.size(); i++) {
            Integer color = TrailConfig.parseColor(recent.get(i));
            if (color != null && Theme.inside(mx, my, sx + (i % 4) * 17, sy + 55 + (i / 4) * 17, 15, 15)) {
                setColor(color);
                return;
            }
        }
        int by = y + height - 22;
        int bw = (width - 16 - 4) / 2;
        if (Theme.inside(mx, my, x + 8, by, bw, 16)) {
            accept();
        } else if (Theme.inside(mx, my, x + 12 + bw, by, bw, 16)) {
            cancel();
        }
    }

    @Override
    void mouseDragged(double mx, double my) {
        if (dragging == 1) {
            double dx = mx - (wheelX() + WHEEL / 2.0);
            double dy = my - (wheelY() + WHEEL / 2.0);
            float angle = (float) Math.atan2(dy, dx);
            // atan2 returns −π..π, so dividing by 2π, adding 1 and taking mod 1 maps to 0..1; a
            // point straight above the centre (−π/2) gives −0.25 + 1 = 0.75.
            hue = ((angle / ((float) (Math.PI * 2))) + 1) % 1;
            // Distance from the centre divided by the 48-pixel radius, capped at 1 for points
            // beyond the rim.
            saturation = (float) Math.min(1, Math.sqrt(dx * dx + dy * dy) / (WHEEL / 2.0));
            applyHsv();
        } else if (dragging == 2) {
            // The top of the bar is value 1 and the bottom 0; the clamp keeps drags past either
            // end in range.
            value = Mth.clamp(1 - (float) ((my - wheelY()) / WHEEL), 0, 1);
            applyHsv();
        }
    }

    @Override
    void mouseReleased(double mx, double my) {
        dragging = 0;
    }

    @Override
    void keyPressed(KeyEvent event) {
        // Enter commits before the hex field gets a chance to consume the key.
        if (event.key() == InputConstants.KEY_ENTER || event.key() == InputConstants.KEY_NUMPADENTER) {
            accept(); // Enter / numpad Enter
            return;
        }
        // Only keys the field consumed trigger a reparse; the rest fall through to the popup's
        // default key handling.
        if (hexField.keyPressed(event)) {
            hexEdited();
            return;
        }
        super.keyPressed(event);
    }

    @Override
    void charTyped(CharacterEvent event) {
        if (hexField.charTyped(event)) {
            hexEdited();
        }
    }

    @Override
    void clickedOutside() {
        // Clicking outside commits the current colour rather than discarding it.
        accept();
    }

    @Override
    void cancel() {
        // Live previews have already changed the value, so the original is written back
        // explicitly.
        setter.accept(original);
        close();
    }

    private void accept() {
        setter.accept(chosen);
        // An unchanged colour is not added to the recent list.
        if (chosen != original) {
            TrailConfig.INSTANCE.addRecentColor(chosen);
        }
        close();
    }

    private void hexEdited() {
        // When the text does not parse, nothing changes and the field is left as typed, so partial
        // input is not overwritten.
        Integer rgb = TrailConfig.parseColor(hexField.text());
        if (rgb != null) {
            float[] hsv = rgbToHsv(rgb);
            hue = hsv[0];
            saturation = hsv[1];
            value = hsv[2];
            // Stores the parsed RGB itself rather than current(), since converting back from HSV
            // can land one step off.
            chosen = rgb;
            setter.accept(rgb);
        }
    }

    private void setColor(int rgb) {
        float[] hsv = rgbToHsv(rgb);
        hue = hsv[0];
        saturation = hsv[1];
        value = hsv[2];
        hexField.setText(TrailConfig.hex(rgb));
        chosen = rgb;
        setter.accept(rgb);
    }

    private void applyHsv() {
        // The hex field is rewritten to match, unlike hexEdited, which leaves typed text alone.
        int rgb = chosen = current();
        hexField.setText(TrailConfig.hex(rgb));
        setter.accept(rgb);
    }

    /** @return {@code {hue, saturation, value}}. */
    static float[] rgbToHsv(int rgb) {
        // For 0xFF8000: r=1, g≈0.502, b=0, max 1, delta 1, so hue ≈ 0.502/6 ≈ 0.084, saturation 1,
        // value 1.
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float delta = max - min;
        float h = 0;
        // Grays have delta 0 and keep hue 0.
        if (delta > 0) {
            if (max == r) h = ((g - b) / delta) % 6;
            else if (max == g) h = (b - r) / delta + 2;
            else h = (r - g) / delta + 4;
            h /= 6;
            // The red branch can go negative: magenta (r=1, g=0, b=1) gives −1/6, which wraps to
            // about 0.833.
            if (h < 0) h += 1;
        }
        // Black has max 0 and gets saturation 0, which avoids dividing by zero.
        return new float[] {h, max == 0 ? 0 : delta / max, max};
    }

    private static void setPixel(NativeImage image, int x, int y, int argb) {
        image.setPixel(x, y, argb);
    }

    private static void ensureWheelTexture() {
        if (wheelUploaded) {
            return;
        }
        NativeImage image = new NativeImage(WHEEL_TEXTURE, WHEEL_TEXTURE, true);
        // A centre of 63.5 makes the circle symmetric about pixel centres.
        float center = (WHEEL_TEXTURE - 1) / 2f;
        for (int py = 0; py < WHEEL_TEXTURE; py++) {
            for (int px = 0; px < WHEEL_TEXTURE; px++) {
                float dx = px - center;
                float dy = py - center;
                float distance = (float) Math.sqrt(dx * dx + dy * dy) / center;
                // Pixels more than one pixel past the rim are fully transparent.
                if (distance > 1 + 1 / center) {
                    setPixel(image, px, py, 0);
                    continue;
                }
                float hue = (((float) Math.atan2(dy, dx)) / ((float) (Math.PI * 2)) + 1) % 1;
                // Saturation is capped at 1 so the fringe pixels just outside the rim keep the rim
                // colour.
                int rgb = Mth.hsvToRgb(hue, Math.min(1, distance), 1);
                // Alpha is 1 anywhere inside the rim and falls linearly to 0 over the one-pixel
                // band outside it, which softens the edge.
                float edge = Mth.clamp((1 + 1 / center - distance) * center, 0, 1);
                setPixel(image, px, py, Theme.withAlpha(Math.round(edge * 255), rgb));
            }
        }
        DynamicTexture texture = new DynamicTexture(() -> "Syviria colour wheel", image);
        Minecraft.getInstance().getTextureManager().register(WHEEL_ID, texture);
        texture.upload();
        wheelUploaded = true;
    }
}
