/*
 * Hooks the start and end of the level renderer's entity submission. The start opens blade capture
 * with the camera position. The end submits world-space trails with the same pose stack, collector
 * and camera, then closes capture, so the trails are drawn after the entity pass has run.
 */
package dev.syviria.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.syviria.render.BladeCapture;
import dev.syviria.render.TrailRenderer;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets the level's entity pass for third-person blade capture, and submits the world-space trails at its
 * end, once this frame's samples are in.
 */
@Mixin(LevelRenderer.class)
abstract class LevelRendererMixin {

    @Inject(method = "submitEntities", at = @At("HEAD"))
    private void syviria$beginEntities(PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
            double camX, double camY, double camZ, float partialTick, CallbackInfo ci) {
        // These camera coordinates are the ones submitWorld later subtracts from every trail and
        // particle position to draw them camera-relative.
        BladeCapture.beginLevelEntities(camX, camY, camZ);
    }

    @Inject(method = "submitEntities", at = @At("RETURN"))
    private void syviria$endEntities(PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
            double camX, double camY, double camZ, float partialTick, CallbackInfo ci) {
        TrailRenderer.submitWorld(poseStack, submitNodeCollector, camX, camY, camZ);
        BladeCapture.endLevelEntities();
    }
}
