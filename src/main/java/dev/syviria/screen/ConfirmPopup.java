/*
 * Shows a wrapped message with two buttons and runs one of two callbacks before closing. layout
 * sizes the box from the message's wrapped line count and pins it 48 pixels above the bottom of
 * the screen. The first button runs onYes; the second button and cancel() both run onNo.
 */
package dev.syviria.screen;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Two-button confirmation. */
final class ConfirmPopup extends Popup {
    private final Ui ui;
    private final Component message;
    private final Component yesLabel;
    private final Component noLabel;
    private final Runnable onYes;
    private final Runnable onNo;

    ConfirmPopup(Ui ui, Component message, Component yesLabel, Component noLabel,
                 Runnable onYes, Runnable onNo) {
        this.ui = ui;
        this.message = message;
        this.yesLabel = yesLabel;
        this.noLabel = noLabel;
        this.onYes = onYes;
        this.onNo = onNo;
    }

    @Override
    void layout(Ui ui) {
        // At most 200 wide; a narrower panel leaves 4 pixels on each side.
        width = Math.min(200, ui.panelWidth() - 8);
        int lines = ui.font().split(message, width - 16).size();
        // Ten pixels per wrapped line plus padding and the button row, so 3 lines give 14+30+28 =
        // 72.
        height = 14 + lines * 10 + 28;
        x = (ui.panelWidth() - width) / 2;
        y = ui.screenHeight() - height - 48;
    }

    @Override
    void render(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        Font font = ui.font();
        frame(g);
        Theme.wrappedText(g, font, message, x + 8, y + 8, width - 16, Theme.TEXT);

        int by = y + height - 22;
        // Two equal buttons with 8-pixel margins and a 4-pixel gap, 90 each at full width.
        int bw = (width - 20) / 2;
        Theme.button(g, font, x + 8, by, bw, 16, yesLabel, Theme.inside(mouseX, mouseY, x + 8, by, bw, 16), true, true);
        Theme.button(g, font, x + 12 + bw, by, bw, 16, noLabel,
                Theme.inside(mouseX, mouseY, x + 12 + bw, by, bw, 16), false, true);
    }

    @Override
    void mouseClicked(double mx, double my, int button) {
        int by = y + height - 22;
        int bw = (width - 20) / 2;
        if (Theme.inside(mx, my, x + 8, by, bw, 16)) {
            onYes.run();
            close();
        } else if (Theme.inside(mx, my, x + 12 + bw, by, bw, 16)) {
            // Going through cancel() makes the No button behave the same as any other
            // cancellation.
            cancel();
        }
    }

    @Override
    void cancel() {
        onNo.run();
        close();
    }
}
