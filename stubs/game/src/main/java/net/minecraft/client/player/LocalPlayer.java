// Stand-in for Minecraft's LocalPlayer: the player this client controls.
package net.minecraft.client.player;

import net.minecraft.world.InteractionHand;

public class LocalPlayer extends AbstractClientPlayer {
    /** Whether a screen-less action holds the hands; nothing in this client does. */
    public boolean isHandsBusy() { return false; }

    /** The hand swing; overridden here only so that the mod's mixin has this class's swing to hook. */
    @Override
    public void swing(InteractionHand hand) {
        super.swing(hand);
    }
}
