// Stand-in for Minecraft's Font: text measured and wrapped with an AWT font of the game's 9-pixel line height.
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    public final int lineHeight = 9;
    final java.awt.Font awt = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);
    private final FontRenderContext context = new FontRenderContext(null, false, false);

    public int width(String text) {
        return (int) Math.ceil(awt.getStringBounds(text, context).getWidth());
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** Word-wraps the text to lines no wider than {@code maxWidth}; explicit newlines break too. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                // A word wider than maxWidth still goes whole onto an empty line, so lines may
                // exceed maxWidth; the game's splitter cuts such a word.
                if (width(candidate) <= maxWidth || line.isEmpty()) {
                    line.setLength(0);
                    line.append(candidate);
                } else {
                    lines.add(FormattedCharSequence.forward(line.toString()));
                    line.setLength(0);
                    line.append(word);
                }
            }
            lines.add(FormattedCharSequence.forward(line.toString()));
        }
        return lines;
    }
}
