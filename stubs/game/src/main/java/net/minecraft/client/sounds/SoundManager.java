// Stand-in for Minecraft's SoundManager: remembers which sounds were played.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

public class SoundManager {
    public final List<String> played = new ArrayList<>();

    public void play(String soundId) {
        played.add(soundId);
    }
}
