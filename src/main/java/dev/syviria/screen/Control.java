package dev.syviria.screen;

import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * A piece of UI that lays itself out, draws itself and handles its own mouse input.
 */
abstract class Control {
    protected int x;
    protected int y;
    protected int width;
    protected int height;

    /**
     * Enabled unless a condition is set.
     */
    private BooleanSupplier enabledWhen = () -> true;
    private @Nullable Component tooltip;

    /** Greys the control out unless the supplier is true. */
    Control when(BooleanSupplier condition) {
        this.enabledWhen = condition;
        return this;
    }

    Control tooltip(Component tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    @Nullable Component tooltip() {
        return tooltip;
    }

    boolean enabled() {
        return enabledWhen.getAsBoolean();
    }

    /** Lays out at the given position and returns the height consumed. */
    final int layout(Font font, int x, int y, int width) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = measure(font, width);
        return height;
    }

    protected abstract int measure(Font font, int width);

    abstract void render(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY);

    /** @return true if the control handled the click. */
    boolean mouseClicked(double mx, double my, int button) {
        return false;
    }

    void mouseDragged(double mx, double my) {}

    void mouseReleased(double mx, double my) {}

    /**
     * Uses the bounds from the last layout() call. Before the first layout they are all zero.
     */
    boolean contains(double mx, double my) {
        return Theme.inside(mx, my, x, y, width, height);
    }

    protected int labelColor() {
        return enabled() ? Theme.TEXT : Theme.TEXT_DISABLED;
    }
}
