// Stand-in for Minecraft's KeyboardHandler: key and text input, routed to the open screen or the key mappings, and the clipboard.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private String clipboard = "";
    private int modifiers;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public String getClipboard() { return clipboard; }
    public void setClipboard(String text) { clipboard = text; }

    /** A key going down: the open screen gets it, otherwise every mapping bound to it counts a press. */
    public void keyPress(int key, int modifiers) {
        this.modifiers = modifiers;
        KeyEvent event = new KeyEvent(key, key, modifiers);
        if (minecraft.screen != null) {
            minecraft.screen.keyPressed(event);
            return;
        }
        InputConstants.Key pressed = InputConstants.key(InputConstants.Type.KEYSYM, key);
        for (KeyMapping mapping : minecraft.options.keyMappings) {
            if (mapping.matches(pressed)) mapping.press();
        }
    }

    public boolean controlDown() {
        return (modifiers & InputConstants.MOD_CONTROL) != 0;
    }

    public void keyRelease(int key) {
        modifiers = 0;
        InputConstants.Key released = InputConstants.key(InputConstants.Type.KEYSYM, key);
        for (KeyMapping mapping : minecraft.options.keyMappings) {
            if (mapping.matches(released)) mapping.release();
        }
    }

    public void charTyped(int codepoint, int modifiers) {
        if (minecraft.screen != null) minecraft.screen.charTyped(new CharacterEvent(codepoint, modifiers));
    }
}
