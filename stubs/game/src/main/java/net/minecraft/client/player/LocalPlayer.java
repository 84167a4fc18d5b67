// Stand-in for Minecraft's LocalPlayer: the player this client controls.
package net.minecraft.client.player;

import net.minecraft.world.InteractionHand;

public class LocalPlayer extends AbstractClientPlayer {
    private boolean handsBusy;

    public boolean isHandsBusy() { return handsBusy; }

    /** The swing, which the game also sends to the server. */
    @Override
    public void swing(InteractionHand hand) {
        super.swing(hand);
    }
    public void setHandsBusy(boolean busy) { handsBusy = busy; }
}
