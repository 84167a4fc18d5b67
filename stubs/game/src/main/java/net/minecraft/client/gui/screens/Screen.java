// Stand-in for Minecraft's Screen: a GUI screen with its size, input callbacks and drawing passes.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Called by the client when the screen opens or the window resizes. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {
    }

    public void removed() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    /** The vanilla backdrop: a darkened fill over the whole screen. */
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
    }

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
    }

    /** One frame of the screen: backdrop, contents, then what is left (tooltips). */
    public final void extractRenderStateWithTooltipAndSubtitles(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        extractBackground(g, mouseX, mouseY, partialTick);
        extractRenderState(g, mouseX, mouseY, partialTick);
        g.finish();
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        return false;
    }

    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        return false;
    }

    /** Escape closes the screen. */
    public boolean keyPressed(KeyEvent event) {
        if (event.isEscape()) {
            onClose();
            return true;
        }
        return false;
    }

    public boolean charTyped(CharacterEvent event) {
        return false;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    /** Ctrl+V, with Control held on the keyboard now. */
    public static boolean isPaste(int key) {
        return key == 25 && hasControlDown();
    }

    public static boolean hasControlDown() {
        return Minecraft.getInstance().keyboardHandler.controlDown();
    }
}
