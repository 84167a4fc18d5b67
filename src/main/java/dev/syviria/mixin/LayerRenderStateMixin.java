/*
 * Mixes into an item layer's render state. The two shadowed fields expose the layer's own quad
 * list and extents supplier, and the handler injected at the head of submit passes them on with
 * the current pose.
 */
package dev.syviria.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.syviria.render.BladeCapture;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.resources.model.geometry.BakedQuad;

import org.joml.Vector3fc;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hands each item layer's pose, quads and extents to blade capture just before the layer draws. */
@Mixin(ItemStackRenderState.LayerRenderState.class)
abstract class LayerRenderStateMixin {

    /**
     * Shadowed fields resolve to the layer's fields of the same names, so the references passed on
     * are the layer's own fields.
     */
    @Shadow @Final public List<BakedQuad> prepareQuadList;
    @Shadow public Supplier<Vector3fc[]> extents;

    @Inject(method = "submit", at = @At("HEAD"))
    private void syviria$onLayerPose(
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int lightCoords,
            int overlayCoords,
            int outlineColor,
            CallbackInfo ci) {
        // last().pose() is the matrix on top of the stack as submit is entered; the collector,
        // light, overlay and outline arguments are not used.
        BladeCapture.onLayerPose(poseStack.last().pose(), prepareQuadList, extents);
    }
}
