package dev.syviria.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

/**
 * A small modal dialog drawn above the menu panel. Popups position themselves from the bounds they are
 * handed in {@link #layout}.
 */
abstract class Popup {
    protected int x;
    protected int y;
    protected int width;
    protected int height;

    /**
     * Once set, this flag is never cleared; a closed popup stays closed.
     */
    private boolean closed;

    /** Compute geometry from the current panel bounds. */
    abstract void layout(Ui ui);

    abstract void render(GuiGraphicsExtractor g, int mouseX, int mouseY);

    void mouseClicked(double mx, double my, int button) {
    }

    void mouseDragged(double mx, double my) {
    }

    void mouseReleased(double mx, double my) {
    }

    /** Default: Escape cancels. */
    void keyPressed(KeyEvent keyEvent) {
        if (keyEvent.isEscape()) {
            cancel();
        }
    }

    void charTyped(CharacterEvent event) {
    }

    /** A click landed outside this popup's bounds. */
    void clickedOutside() {
        cancel();
    }

    /** Escape, outside-click, or an explicit cancel button. */
    void cancel() {
        close();
    }

    /**
     * Final so that subclasses cannot skip marking the popup closed; it is the only place that
     * sets the flag.
     */
    final void close() {
        closed = true;
    }

    final boolean isClosed() {
        return closed;
    }

    /**
     * Half-open bounds, so the right and bottom edges count as outside.
     */
    final boolean contains(double mx, double my) {
        return Theme.inside(mx, my, x, y, width, height);
    }

    protected void frame(GuiGraphicsExtractor g) {
        // The black border is drawn one pixel outside the popup bounds, so it paints one pixel
        // beyond what contains() reports.
        g.fill(x - 1, y - 1, x + width + 1, y + height + 1, 0xFF000000);
        g.fill(x, y, x + width, y + height, 0xF8181B21);
        g.outline(x, y, width, height, Theme.CONTROL_EDGE);
    }
}
