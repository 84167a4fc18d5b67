// Stand-in for Minecraft's ItemStackRenderState: a resolved item model, as layers of quads, submitted with a pose.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Vector3fc;

public class ItemStackRenderState {
    ItemDisplayContext displayContext = ItemDisplayContext.NONE;
    private final List<LayerRenderState> layers = new ArrayList<>();

    public void clear() {
        displayContext = ItemDisplayContext.NONE;
        layers.clear();
    }

    public LayerRenderState newLayer() {
        LayerRenderState layer = new LayerRenderState();
        layers.add(layer);
        return layer;
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int lightCoords, int overlayCoords, int outlineColor) {
        for (LayerRenderState layer : layers) layer.submit(poseStack, submitNodeCollector, lightCoords, overlayCoords, outlineColor);
    }

    /** One model layer: its quads, its model extents, and the render type it draws with. */
    public final class LayerRenderState {
        public final List<BakedQuad> prepareQuadList = new ArrayList<>();
        public Supplier<Vector3fc[]> extents = () -> new Vector3fc[0];
        public RenderType renderType;

        public void submit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int lightCoords, int overlayCoords, int outlineColor) {
            // Minecraft's submitItem also takes the layer's tint colours and foil type; this stub
            // passes neither, so no tint or glint reaches the collector.
            submitNodeCollector.submitItem(poseStack, displayContext, lightCoords, overlayCoords, outlineColor, prepareQuadList, renderType);
        }
    }
}
