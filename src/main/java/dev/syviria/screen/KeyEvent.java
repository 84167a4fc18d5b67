package dev.syviria.screen;

import net.minecraft.client.gui.screens.Screen;

/**
 * Keyboard event: the key code, scancode, and modifiers.
 */
record KeyEvent(int key, int scancode, int modifiers) {

    /** Escape (GLFW_KEY_ESCAPE). */
    boolean isEscape() {
        return key == 256;
    }

    /** A paste keystroke (Ctrl/Cmd+V). */
    boolean isPaste() {
        return Screen.isPaste(key);
    }

    /** Whether Control (Cmd on macOS) is held. */
    boolean hasControlDown() {
        // Reads Screen's static modifier state; the record's modifiers field is not consulted.
        return Screen.hasControlDown();
    }
}
