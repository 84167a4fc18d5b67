// Stand-in for Minecraft's SoundManager: the stand-in game has no sound device, so nothing is heard.
package net.minecraft.client.sounds;

public class SoundManager {
    public void play(String soundId) {
    }
}
