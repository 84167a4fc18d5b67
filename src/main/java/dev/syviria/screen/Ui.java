package dev.syviria.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** The screen state that components and popups need, passed down explicitly. */
interface Ui {
    Minecraft minecraft();

    Font font();

    void openPopup(Popup popup);

    void status(Component message, int color);

    void rebuild();

    int screenWidth();

    /**
     * PromptPopup centres vertically on this and horizontally on panelWidth.
     */
    int screenHeight();

    /** The panel width available to a page this frame. */
    int panelWidth();
}
