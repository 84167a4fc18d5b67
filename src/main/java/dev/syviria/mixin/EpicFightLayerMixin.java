package dev.syviria.mixin;

import dev.syviria.trail.TrailManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Optional Epic Fight integration. Epic Fight plays its animations through its own layer system,
 * so the layer's play calls are forwarded to the trail manager directly.
 */
@Pseudo
@Mixin(targets = "yesman.epicfight.api.client.animation.Layer", remap = false)
abstract class EpicFightLayerMixin {

    @Inject(
            method = "playAnimation(Lyesman/epicfight/api/asset/AssetAccessor;Lyesman/epicfight/world/capabilities/entitypatch/LivingEntityPatch;F)V",
            at = @At("HEAD"),
            remap = false,
            require = 0)
    private void syviria$onPlay(@Coerce Object animation, @Coerce Object entityPatch, float transitionTime,
            CallbackInfo ci) {
        // transitionTime is unused; both play paths report the same way.
        TrailManager.onEpicFightAnimation(entityPatch, animation);
    }

    @Inject(
            method = "playAnimationInstantly(Lyesman/epicfight/api/asset/AssetAccessor;Lyesman/epicfight/world/capabilities/entitypatch/LivingEntityPatch;)V",
            at = @At("HEAD"),
            remap = false,
            require = 0)
    private void syviria$onPlayInstantly(@Coerce Object animation, @Coerce Object entityPatch,
            CallbackInfo ci) {
        TrailManager.onEpicFightAnimation(entityPatch, animation);
    }
}
