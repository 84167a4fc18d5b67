// Stand-in for Minecraft's InputConstants: keys by SDL scancode (keyboard) or button (mouse), with their option names.
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    public enum Type { KEYSYM, MOUSE }

    public static final int KEY_ENTER = 40, KEY_ESCAPE = 41, KEY_BACKSPACE = 42, KEY_NUMPADENTER = 88;
    public static final int MOUSE_BUTTON_LEFT = 0, MOUSE_BUTTON_RIGHT = 1;
    public static final int MOD_CONTROL = 0x0040;

    private static final Map<String, Key> BY_NAME = new ConcurrentHashMap<>();
    public static final Key UNKNOWN = key(Type.KEYSYM, -1);

    private InputConstants() {
    }

    /** A key or button, named as in {@code options.txt} ({@code key.keyboard.k}, {@code key.mouse.left}). */
    public static final class Key {
        private final int value;
        private final String name;

        private Key(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() { return value; }
        public String getName() { return name; }

        /** The key's label: a translation when the language has one, else its name's last part in capitals. */
        public Component getDisplayName() {
            String last = name.substring(name.lastIndexOf('.') + 1);
            return Component.translatableWithFallback(name, last.length() == 1 ? last.toUpperCase() : last);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static Key key(Type type, int value) {
        String name = type == Type.MOUSE ? "key.mouse." + mouseName(value) : "key.keyboard." + keyName(value);
        return BY_NAME.computeIfAbsent(name, n -> new Key(value, n));
    }

    /** The key an options name stands for; {@link #UNKNOWN} when the name is not a key. */
    public static Key getKey(String name) {
        Key known = BY_NAME.get(name);
        if (known != null) return known;
        for (int code = 0; code < 300; code++) {
            if (name.equals("key.keyboard." + keyName(code))) return key(Type.KEYSYM, code);
        }
        for (int button = 0; button < 8; button++) {
            if (name.equals("key.mouse." + mouseName(button))) return key(Type.MOUSE, button);
        }
        return UNKNOWN;
    }

    private static String mouseName(int button) {
        return switch (button) {
            case 0 -> "left";
            case 1 -> "right";
            case 2 -> "middle";
            default -> String.valueOf(button + 1);
        };
    }

    /** SDL scancode names: letters 4-29, digits 30-39, then the named keys the game uses. */
    private static String keyName(int code) {
        if (code >= 4 && code <= 29) return String.valueOf((char) ('a' + code - 4));
        if (code >= 30 && code <= 38) return String.valueOf((char) ('1' + code - 30));
        if (code >= 58 && code <= 69) return "f" + (code - 57);
        return switch (code) {
            case 39 -> "0";
            case KEY_ENTER -> "enter";
            case KEY_ESCAPE -> "escape";
            case KEY_BACKSPACE -> "backspace";
            case 43 -> "tab";
            case 44 -> "space";
            case KEY_NUMPADENTER -> "keypad.enter";
            case -1 -> "unknown";
            default -> "scancode." + code;
        };
    }
}
