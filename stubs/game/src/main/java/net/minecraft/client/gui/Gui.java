// Stand-in for Minecraft's Gui (the in-game HUD): the action-bar overlay message.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class Gui {
    /** Every overlay message shown, oldest first, so a run can print them. */
    public final List<Component> overlayHistory = new ArrayList<>();

    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayHistory.add(message);
    }

    /** Subtitles held back while a screen draws over the level; the stand-in plays no sounds with subtitles. */
    public void renderDeferredSubtitles() {
    }
}
