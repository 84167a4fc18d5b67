// Stand-in for Minecraft's ClientPacketListener: applies the server's packets to the client's level.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.network.protocol.game.ClientboundDamageEventPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Applies only damage flashes and hand swings, without the game's hand-off to the client thread.
 */
public class ClientPacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void handleDamageEvent(ClientboundDamageEventPacket packet) {
        // Sets hurtTime to 10 directly and ignores the source ids, unlike the game, which passes
        // the damage to the entity.
        if (minecraft.level != null && minecraft.level.getEntity(packet.entityId()) instanceof LivingEntity living)
            living.hurtTime = 10;
    }

    public void handleAnimate(ClientboundAnimatePacket packet) {
        Entity entity = minecraft.level == null ? null : minecraft.level.getEntity(packet.getId());
        if (!(entity instanceof LivingEntity living)) return;
        // Other actions, such as CRITICAL_HIT, do nothing here, unlike the game.
        if (packet.getAction() == ClientboundAnimatePacket.SWING_MAIN_HAND) living.swing(InteractionHand.MAIN_HAND);
        else if (packet.getAction() == ClientboundAnimatePacket.SWING_OFF_HAND) living.swing(InteractionHand.OFF_HAND);
    }
}
