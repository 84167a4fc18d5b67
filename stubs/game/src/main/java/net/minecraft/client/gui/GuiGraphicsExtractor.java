// Stand-in for Minecraft's GuiGraphicsExtractor: paints the GUI into an AWT image that can be saved as PNG.
package net.minecraft.client.gui;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;

public class GuiGraphicsExtractor {
    private final BufferedImage image;
    private final Graphics2D g;
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private @Nullable Runnable pendingTooltip;

    public GuiGraphicsExtractor(BufferedImage image) {
        this.image = image;
        this.g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setComposite(AlphaComposite.SrcOver);
    }

    private static Color color(int argb) {
        return new Color(argb, true);
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        g.setColor(color(argb));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        g.setPaint(new GradientPaint(0, y1, color(top), 0, y2, color(bottom)));
        g.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    public void outline(int x, int y, int width, int height, int argb) {
        fill(x, y, x + width, y + 1, argb);
        fill(x, y + height - 1, x + width, y + height, argb);
        fill(x, y + 1, x + 1, y + height - 1, argb);
        fill(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        g.setFont(font.awt);
        if (shadow) {
            g.setColor(color(argb & 0xFF000000 | (argb & 0xFCFCFC) >> 2));
            g.drawString(text, x + 1, y + 8);
        }
        g.setColor(color(argb));
        g.drawString(text, x, y + 7);
    }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        text(font, text.getString(), x, y, argb, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
        text(font, text.text(), x, y, argb, shadow);
    }

    public void centeredText(Font font, FormattedCharSequence text, int centerX, int y, int argb) {
        text(font, text, centerX - font.width(text) / 2, y, argb, true);
    }

    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int argb, boolean shadow) {
        for (FormattedCharSequence line : font.split(text, width)) {
            text(font, line, x, y, argb, shadow);
            y += font.lineHeight;
        }
    }

    /** Draws a region of a texture, scaled, tinted by {@code argb}. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int uWidth, int vHeight, int textureWidth, int textureHeight, int argb) {
        // The pipeline argument is ignored here; in the game the given pipeline decides how the
        // textured quad is drawn and blended.
        BufferedImage source = Minecraft.getInstance().getTextureManager().pixels(texture);
        if (source == null) {
            // An unknown texture paints solid magenta, where the game shows its magenta and black
            // checkered missing texture.
            fill(x, y, x + width, y + height, 0xFFF800F8); // the missing-texture magenta
            return;
        }
        float sx = source.getWidth() / (float) textureWidth, sy = source.getHeight() / (float) textureHeight;
        for (int py = 0; py < height; py++) {
            for (int px = 0; px < width; px++) {
                int tx = Math.min(source.getWidth() - 1, (int) ((u + px * uWidth / (float) width) * sx));
                int ty = Math.min(source.getHeight() - 1, (int) ((v + py * vHeight / (float) height) * sy));
                int texel = source.getRGB(tx, ty);
                int a = (texel >>> 24) * (argb >>> 24) / 255;
                int r = (texel >> 16 & 0xFF) * (argb >> 16 & 0xFF) / 255;
                int gr = (texel >> 8 & 0xFF) * (argb >> 8 & 0xFF) / 255;
                int b = (texel & 0xFF) * (argb & 0xFF) / 255;
                fill(x + px, y + py, x + px + 1, y + py + 1, a << 24 | r << 16 | gr << 8 | b);
            }
        }
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle area = new Rectangle(x1, y1, x2 - x1, y2 - y1);
        if (!scissors.isEmpty()) area = area.intersection(scissors.peek());
        scissors.push(area);
        g.setClip(area);
    }

    public void disableScissor() {
        scissors.pop();
        g.setClip(scissors.isEmpty() ? null : scissors.peek());
    }

    /** The tooltip is painted over the rest of its stratum, at {@link #nextStratum()} or {@link #finish()}. */
    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int mouseX, int mouseY) {
        pendingTooltip = () -> {
            int width = 0;
            for (FormattedCharSequence line : lines) width = Math.max(width, font.width(line));
            // The box sits 12 pixels right of and above the cursor with no clamping, unlike the
            // game, which moves a tooltip back on screen when it would overflow an edge.
            int x = mouseX + 12, y = mouseY - 12, height = lines.size() * 10;
            fill(x - 3, y - 3, x + width + 3, y + height + 3, 0xF0100010);
            outline(x - 3, y - 3, width + 6, height + 6, 0xFF5000FF);
            for (FormattedCharSequence line : lines) {
                text(font, line, x, y, 0xFFFFFFFF, true);
                y += 10;
            }
        };
    }

    public void nextStratum() {
        finish();
    }

    /** Paints what is left of the frame (a pending tooltip). */
    public void finish() {
        if (pendingTooltip != null) {
            Runnable tooltip = pendingTooltip;
            pendingTooltip = null;
            Rectangle clip = g.getClipBounds();
            g.setClip(null);
            tooltip.run();
            g.setClip(clip);
        }
    }
}
