/*
 * Forwards each main-hand swing of the local player, with its swing duration, to the trail manager
 * as the swing method begins; off-hand swings are ignored.
 */
package dev.syviria.mixin;

import dev.syviria.trail.TrailManager;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reports the local player's main-hand swings, with their duration, to the trail manager. */
@Mixin(LocalPlayer.class)
abstract class LocalPlayerMixin {

    @Inject(method = "swing", at = @At("HEAD"))
    private void syviria$onSwing(InteractionHand hand, CallbackInfo ci) {
        // Mixin merges this method into LocalPlayer, so the cast through Object yields the real
        // player instance.
        LocalPlayer player = (LocalPlayer) (Object) this;
        if (hand == InteractionHand.MAIN_HAND) {
            TrailManager.onLocalSwing(player, player.getCurrentSwingDuration());
        }
    }
}
