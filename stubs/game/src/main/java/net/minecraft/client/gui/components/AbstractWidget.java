// Stand-in for Minecraft's AbstractWidget: the button click sound.
package net.minecraft.client.gui.components;

import net.minecraft.client.sounds.SoundManager;

public abstract class AbstractWidget {
    public static void playButtonClickSound(SoundManager soundManager) {
        soundManager.play("minecraft:ui.button.click");
    }
}
