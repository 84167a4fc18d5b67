/*
 * Shows labelled rows in a popup placed under an anchor, or above it when there is no room below,
 * and reports the picked row index through onPick. Rows the heading predicate flags are drawn dim
 * and ignore clicks; the hovered row is highlighted and the preselected row drawn in the accent
 * colour. layout fixes x, y, width and height, which render and mouseClicked then share as a 1-px
 * top border above 13-px rows.
 */
package dev.syviria.screen;

import java.util.List;
import java.util.function.IntConsumer;
import java.util.function.IntPredicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** A dropdown list anchored at a control. Rows may be {@link #heading section headings}, which
 * ignore clicks; picking any other row, or clicking outside the list, closes it. */
final class DropdownPopup extends Popup {
    private static final int ITEM_HEIGHT = 13;

    private final Ui ui;
    private final int anchorX;
    private final int anchorY;
    private final int anchorWidth;
    private final List<Component> labels;
    /** The preselected row; -1 for none. */
    private final int selected;
    private final IntConsumer onPick;
    /** Which rows are section headings (inert). */
    private final IntPredicate heading;

    DropdownPopup(Ui ui, int anchorX, int anchorY, int anchorWidth, List<Component> labels, int selected, IntConsumer onPick) {
        // Without a predicate, no row is a heading.
        this(ui, anchorX, anchorY, anchorWidth, labels, selected, onPick, row -> false);
    }

    DropdownPopup(Ui ui, int anchorX, int anchorY, int anchorWidth, List<Component> labels, int selected,
            IntConsumer onPick, IntPredicate heading) {
        this.ui = ui;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.anchorWidth = anchorWidth;
        this.labels = labels;
        this.selected = selected;
        this.onPick = onPick;
        this.heading = heading;
    }

    @Override
    void layout(Ui ui) {
        x = anchorX;
        width = anchorWidth;
        // 13 px per row plus a 1-px border above and below: 10 rows give 132 px.
        height = labels.size() * ITEM_HEIGHT + 2;
        // Opens upward above the anchor when it would run off the bottom of the screen.
        y = anchorY + height > ui.screenHeight() - 4 ? Math.max(4, anchorY - 16 - height) : anchorY;
    }

    @Override
    void render(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        Font font = ui.font();
        frame(g);
        for (int i = 0; i < labels.size(); i++) {
            int iy = y + 1 + i * ITEM_HEIGHT;
            if (heading.test(i)) {
                g.text(font, Theme.ellipsize(font, labels.get(i).getString(), width - 8), x + 3, iy + 3, Theme.TEXT_DIM, false);
                continue;
            }
            boolean hovered = Theme.inside(mouseX, mouseY, x, iy, width, ITEM_HEIGHT);
            if (hovered) {
                g.fill(x + 1, iy, x + width - 1, iy + ITEM_HEIGHT, Theme.CONTROL_HOVER);
            }
            int color = i == selected ? Theme.ACCENT : Theme.TEXT;
            g.text(font, Theme.ellipsize(font, labels.get(i).getString(), width - 8), x + 4, iy + 3, color, false);
        }
    }

    @Override
    void mouseClicked(double mx, double my, int button) {
        // Same row arithmetic as render, offset by the 1-px top border.
        int index = (int) ((my - y - 1) / ITEM_HEIGHT);
        if (index >= 0 && index < labels.size()) {
            // A heading click returns before close, so the popup stays open.
            if (heading.test(index)) {
                return;
            }
            onPick.accept(index);
        }
        // Any other click closes the popup, whether or not it landed on a row.
        close();
    }
}
