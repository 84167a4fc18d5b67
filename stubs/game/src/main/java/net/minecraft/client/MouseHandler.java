// Stand-in for Minecraft's MouseHandler: buttons and scrolls, to the open screen or the key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.MouseButtonEvent;

public class MouseHandler {
    private final Minecraft minecraft;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void press(double x, double y, int button) {
        if (minecraft.screen != null) {
            minecraft.screen.mouseClicked(new MouseButtonEvent(x, y, button), false);
            return;
        }
        InputConstants.Key key = InputConstants.key(InputConstants.Type.MOUSE, button);
        for (KeyMapping mapping : minecraft.options.keyMappings) if (mapping.matches(key)) mapping.press();
    }

    public void release(double x, double y, int button) {
        if (minecraft.screen != null) {
            minecraft.screen.mouseReleased(new MouseButtonEvent(x, y, button));
            return;
        }
        InputConstants.Key key = InputConstants.key(InputConstants.Type.MOUSE, button);
        for (KeyMapping mapping : minecraft.options.keyMappings) if (mapping.matches(key)) mapping.release();
    }

    /** A click: press then release at one spot. */
    public void click(double x, double y) {
        press(x, y, 0);
        release(x, y, 0);
    }

    public void scroll(double x, double y, double amount) {
        // With no screen open the scroll is dropped; the game's handler would move the hotbar
        // selection instead.
        if (minecraft.screen != null) minecraft.screen.mouseScrolled(x, y, 0, amount);
    }
}
