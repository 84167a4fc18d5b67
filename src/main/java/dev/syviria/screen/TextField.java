/*
 * A single-line editable text with a length cap and a per-character filter, focused from the
 * start. Typed code points and clipboard pastes both go through insert, which appends allowed
 * characters up to maxLength. Backspace drops the last character, or clears the whole text with
 * Control held. Each input method returns whether it changed or consumed something, so the owner
 * can fall back to its own handling. Render shows the tail of the text that fits and a caret that
 * blinks in 500 ms halves.
 */
package dev.syviria.screen;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.util.Util;

/**
 * A small single-line text box drawn by the panel. The caret blinks every 500 ms.
 * The owner forwards key and char events.
 */
final class TextField {
    private final int maxLength;
    private final Predicate<Character> allowed;

    private String text;
    /**
     * When false, every input method returns false and render draws the plain edge with no caret.
     */
    boolean focused = true;

    TextField(String text, int maxLength, Predicate<Character> allowed) {
        this.text = text;
        this.maxLength = maxLength;
        this.allowed = allowed;
    }

    String text() {
        return text;
    }

    void setText(String text) {
        this.text = text;
    }

    boolean charTyped(CharacterEvent event) {
        if (!focused) {
            return false;
        }
        // A code point can give two chars, and insert tests each char against the filter on its
        // own.
        return insert(event.codepointAsString());
    }

    boolean keyPressed(KeyEvent event) {
        if (!focused) {
            return false;
        }
        if (event.isPaste()) {
            return insert(Minecraft.getInstance().keyboardHandler.getClipboard());
        }
        // Backspace on empty text returns false, leaving the key unhandled for the owner.
        if (event.key() == InputConstants.KEY_BACKSPACE && !text.isEmpty()) {
            text = event.hasControlDown() ? "" : text.substring(0, text.length() - 1);
            return true;
        }
        return false;
    }

    private boolean insert(String typed) {
        StringBuilder builder = new StringBuilder(text);
        // Disallowed characters are skipped without stopping, but reaching maxLength ends the
        // loop. For example, with 30 characters and maxLength 32, pasting "ab\ncd" appends a and
        // b, then breaks at the newline because the length is already 32.
        for (char c : typed.toCharArray()) {
            if (builder.length() >= maxLength) {
                break;
            }
            if (allowed.test(c)) {
                builder.append(c);
            }
        }
        String result = builder.toString();
        // If everything was filtered out or the text was already full, nothing changed and false
        // is returned.
        if (result.equals(text)) {
            return false;
        }
        text = result;
        return true;
    }

    void render(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, 0xFF0D0F12);
        g.outline(x, y, w, h, focused ? Theme.ACCENT : Theme.CONTROL_EDGE);

        String shown = text;
        // Leading characters are dropped until the text fits within w-8, so the end next to the
        // caret stays visible.
        while (font.width(shown) > w - 8 && !shown.isEmpty()) {
            shown = shown.substring(1);
        }

        int textY = y + (h - 8) / 2;
        g.text(font, shown, x + 3, textY, Theme.TEXT, false);

        // Integer division by 500 and then parity shows the caret for 500 ms and hides it for the
        // next 500 ms.
        if (focused && Util.getMillis() / 500 % 2 == 0) {
            int cursorX = x + 3 + font.width(shown);
            g.fill(cursorX, textY - 1, cursorX + 1, textY + 9, Theme.TEXT);
        }
    }
}
