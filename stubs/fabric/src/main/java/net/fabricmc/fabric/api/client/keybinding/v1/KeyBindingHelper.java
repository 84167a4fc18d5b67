// Stand-in for Fabric API's KeyBindingHelper: adds a mod's key mapping to the game's options.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    public static KeyMapping registerKeyBinding(KeyMapping keyMapping) {
        for (KeyMapping existing : Minecraft.getInstance().options.keyMappings) {
            if (existing.getName().equals(keyMapping.getName()))
                throw new IllegalArgumentException("Key mapping " + keyMapping.getName() + " is already registered");
        }
        Minecraft.getInstance().options.keyMappings.add(keyMapping);
        return keyMapping;
    }
}
