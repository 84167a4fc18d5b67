package dev.syviria.mixin;

import dev.syviria.trail.CombatEvents;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.network.protocol.game.ClientboundDamageEventPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Forwards the server's damage events and animate packets to {@link CombatEvents}. */
@Mixin(ClientPacketListener.class)
abstract class ClientPacketListenerMixin {

    /**
     * RETURN injects at every return point, so early exits of the vanilla handler are reported
     * too.
     */
    @Inject(method = "handleDamageEvent", at = @At("RETURN"))
    private void syviria$onDamage(ClientboundDamageEventPacket packet, CallbackInfo ci) {
        CombatEvents.onDamage(packet.entityId(), packet.sourceCauseId());
    }

    /** Critical-hit animate packets are reported as crits. */
    @Inject(method = "handleAnimate", at = @At("RETURN"))
    private void syviria$onAnimate(ClientboundAnimatePacket packet, CallbackInfo ci) {
        // Magic critical hits are a separate action and are not reported.
        if (packet.getAction() == ClientboundAnimatePacket.CRITICAL_HIT) {
            CombatEvents.onCrit(packet.getId());
        }
    }
}
