package dev.syviria.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.syviria.render.BladeCapture;
import dev.syviria.render.TrailRenderer;
import dev.syviria.trail.TrailManager;

import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Wraps the first-person hand pass: submits first-person trails, reports the main-hand equip
 * progress, and marks the pass as active for blade capture.
 */
@Mixin(value = FirstPersonHandsAndItemsRenderer.class, priority = 100)
abstract class HandPassMixin {

    @Inject(method = "submitHandsWithItems", at = @At("HEAD"))
    private void syviria$beginHandPass(
            float partialTicks,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            PlayerRenderState playerState,
            FirstPersonHandsAndItemsRenderState state,
            CallbackInfo ci) {
        // The base pose is captured before trails are submitted.
        BladeCapture.setFirstPersonBase(poseStack.last().pose());
        TrailRenderer.submitFirstPerson(poseStack, submitNodeCollector);
        // Inverted interpolated main-hand height, scaled by the swap scale.
        float inverseArmHeight = state.mainHandSwapScale * (1.0f - Mth.lerp(
                partialTicks,
                state.oldMainHandHeight,
                state.mainHandHeight));
        TrailManager.onFirstPersonEquipProgress(state.mainHandItem, inverseArmHeight);
        // Active for the whole hand pass, both hands included.
        BladeCapture.setFirstPersonPassActive(true);
    }

    @Inject(method = "submitHandsWithItems", at = @At("RETURN"))
    private void syviria$endHandPass(CallbackInfo ci) {
        // Pairs with the flag raised at HEAD.
        BladeCapture.setFirstPersonPassActive(false);
    }
}
