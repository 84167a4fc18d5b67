// Stand-in for Minecraft's KeyMapping: a named, rebindable key that counts its presses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    /** The group a key is listed under in the controls screen. */
    public record Category(Identifier id) {
        public static final Category GAMEPLAY = new Category(Identifier.withDefaultNamespace("gameplay"));
        public static final Category INVENTORY = new Category(Identifier.withDefaultNamespace("inventory"));

        public Component label() {
            return Component.translatable("key.category." + id.getNamespace() + "." + id.getPath());
        }
    }

    private final String name;
    private final Category category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    /**
     * Unlike Minecraft's KeyMapping, no shared registry of mappings is filled here; the input
     * handlers find mappings through options.keyMappings.
     */
    public KeyMapping(String name, int keyCode, Category category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.key = keyCode < 0 ? InputConstants.UNKNOWN : InputConstants.key(type, keyCode);
        this.category = category;
    }

    public String getName() { return name; }
    public Category getCategory() { return category; }
    public InputConstants.Key getKey() { return key; }
    public void setKey(InputConstants.Key key) { this.key = key; }
    public boolean isUnbound() { return key == InputConstants.UNKNOWN; }
    public boolean isDown() { return isDown; }

    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }

    public boolean matches(InputConstants.Key pressed) {
        return !isUnbound() && key == pressed;
    }

    /** A press: counts a click and holds the key down. */
    public void press() {
        clickCount++;
        isDown = true;
    }

    public void release() {
        isDown = false;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
