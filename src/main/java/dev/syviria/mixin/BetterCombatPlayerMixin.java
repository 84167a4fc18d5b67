package dev.syviria.mixin;

import dev.syviria.trail.TrailManager;

import net.minecraft.client.player.AbstractClientPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Optional Better Combat integration without a compile dependency: forwards its attack
 * animations to the trail manager.
 */
@Mixin(value = AbstractClientPlayer.class, priority = 1500)
abstract class BetterCombatPlayerMixin {

    /**
     * require = 0 skips this silently when Better Combat is absent. remap = false because the
     * method is Better Combat's. The hand's type isn't on the compile path, so it is matched by
     * its string form.
     */
    @Inject(
            method = "playAttackAnimation",
            at = @At("HEAD"),
            remap = false,
            require = 0)
    private void syviria$onBetterCombatAttack(String animationId,
            @Coerce Object hand,
            float length,
            float upswing,
            CallbackInfo ci) {
        // Off-hand attacks are skipped.
        if (!"OFF_HAND".equals(String.valueOf(hand))) {
            // The cast goes through Object because the mixin class is not itself a player type.
            TrailManager.onBetterCombatAttack(
                    (AbstractClientPlayer) (Object) this,
                    length,
                    upswing);
        }
    }
}
