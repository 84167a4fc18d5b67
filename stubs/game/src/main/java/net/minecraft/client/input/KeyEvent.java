// Stand-in for Minecraft's KeyEvent: a key press by SDL scancode with its modifiers.
package net.minecraft.client.input;

import com.mojang.blaze3d.platform.InputConstants;

public record KeyEvent(int key, int scancode, int modifiers) {
    public boolean isEscape() {
        return key == InputConstants.KEY_ESCAPE;
    }

    public boolean hasControlDown() {
        return (modifiers & InputConstants.MOD_CONTROL) != 0;
    }

    /** Ctrl+V. */
    public boolean isPaste() {
        return key == 25 && hasControlDown();
    }
}
