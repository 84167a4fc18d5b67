/*
 * A modal prompt with a single text field. Layout sizes it from the panel and screen bounds, and
 * render draws a title, the field and a Done/Cancel pair. Key and char events go to the field,
 * except Enter, which confirms. Confirming strips the text and passes it to the callback only when
 * something is left, then closes the prompt. Escape reaches Popup's default cancel only when the
 * field did not use the key, and outside clicks are ignored. Render and click handling both read
 * the x, y, width and height that layout sets.
 */
package dev.syviria.screen;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/** Single-field text prompt with Done/Cancel. */
final class PromptPopup extends Popup {
    static final int MAX_LENGTH = 32;

    private final Ui ui;
    private final Component title;
    private final TextField field;
    private final Consumer<String> onConfirm;

    PromptPopup(Ui ui, Component title, String initialText, Consumer<String> onConfirm) {
        // The default filter rejects control characters below 32 and DEL (127), and the length is
        // capped at MAX_LENGTH.
        this(ui, title, initialText, MAX_LENGTH, c -> c >= 32 && c != 127, onConfirm);
    }

    PromptPopup(Ui ui, Component title, String initialText, int maxLength, Predicate<Character> allowed,
            Consumer<String> onConfirm) {
        this.ui = ui;
        this.title = title;
        field = new TextField(initialText, maxLength, allowed);
        this.onConfirm = onConfirm;
    }

    @Override
    void layout(Ui ui) {
        // The width is 200 unless the panel is narrower. For example, a panel width of 150 gives a
        // width of 142 and x = 4. The prompt is centered horizontally in the panel but vertically
        // in the whole screen.
        width = Math.min(200, ui.panelWidth() - 8);
        height = 64;
        x = (ui.panelWidth() - width) / 2;
        y = (ui.screenHeight() - height) / 2;
    }

    @Override
    void render(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        Font font = ui.font();

        frame(g);
        g.text(font, Theme.ellipsize(font, title.getString(), width - 16), x + 8, y + 7, Theme.TEXT, false);

        field.render(g, font, x + 8, y + 20, width - 16, 16);

        // The buttons sit 22 pixels above the bottom edge. Each is half of the width less 20 (an
        // 8-pixel margin on each side and a 4-pixel gap). For a width of 200, bw = 90, so Done
        // starts at x+8 and Cancel at x+102.
        int by = y + height - 22;
        int bw = (width - 20) / 2;
        // While the text is blank, Done is drawn disabled and never highlighted, matching
        // confirm's refusal of text that strips to empty.
        boolean canConfirm = !field.text().isBlank();
        Theme.button(g, font, x + 8, by, bw, 16, Component.translatable("gui.done"),
                canConfirm && Theme.inside(mouseX, mouseY, x + 8, by, bw, 16), false, canConfirm);
        Theme.button(g, font, x + 12 + bw, by, bw, 16, Component.translatable("gui.cancel"),
                Theme.inside(mouseX, mouseY, x + 12 + bw, by, bw, 16), false, true);
    }

    @Override
    void mouseClicked(double mx, double my, int button) {
        // This repeats the button geometry from render and must stay in step with it.
        int by = y + height - 22;
        int bw = (width - 20) / 2;
        // A click on a disabled Done still calls confirm, which then does nothing.
        if (Theme.inside(mx, my, x + 8, by, bw, 16)) {
            confirm();
        } else if (Theme.inside(mx, my, x + 12 + bw, by, bw, 16)) {
            cancel();
        }
    }

    @Override
    void keyPressed(KeyEvent keyEvent) {
        // Enter is taken here before the field sees the key.
        if (keyEvent.key() == InputConstants.KEY_ENTER || keyEvent.key() == InputConstants.KEY_NUMPADENTER) {
            confirm();
        } else if (!field.keyPressed(keyEvent)) {
            super.keyPressed(keyEvent);
        }
    }

    @Override
    void charTyped(CharacterEvent event) {
        field.charTyped(event);
    }

    @Override
    void clickedOutside() {
        // Outside clicks leave the prompt open.
    }

    private void confirm() {
        String name = field.text().strip();
        if (!name.isEmpty()) {
            onConfirm.accept(name);
            close();
        }
    }
}
