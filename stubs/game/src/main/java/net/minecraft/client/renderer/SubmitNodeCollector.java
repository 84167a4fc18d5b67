// Stand-in for Minecraft's SubmitNodeCollector: records everything submitted in a frame (render type, vertices, colours).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Vector3f;

public class SubmitNodeCollector {
    /** One vertex as submitted, already transformed by its pose. */
    public record Vertex(float x, float y, float z, float u, float v, int color) {
    }

    /** One submission: custom geometry under a render type, or an item layer's quads, and the frame pass it came in. */
    public record Submission(String kind, String pass, RenderType renderType, List<Vertex> vertices) {
    }

    /** Draws custom geometry into the consumer it is handed. */
    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }

    private final List<Submission> submissions = new ArrayList<>();
    /** The frame pass now submitting ("level" or "hand"). */
    public String pass = "level";

    public List<Submission> submissions() {
        return submissions;
    }

    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        List<Vertex> vertices = new ArrayList<>();
        Recorder recorder = new Recorder(vertices);
        renderer.render(poseStack.last(), recorder);
        recorder.finish();
        submissions.add(new Submission("custom", pass, renderType, vertices));
    }

    /** An item model layer: its quads transformed by the pose. */
    public void submitItem(PoseStack poseStack, ItemDisplayContext context, int light, int overlay, int outline,
                           List<BakedQuad> quads, RenderType renderType) {
        List<Vertex> vertices = new ArrayList<>();
        Vector3f p = new Vector3f();
        for (BakedQuad quad : quads) {
            for (int i = 0; i < 4; i++) {
                poseStack.last().pose().transformPosition(quad.position(i), p);
                vertices.add(new Vertex(p.x, p.y, p.z, 0, 0, 0xFFFFFFFF));
            }
        }
        submissions.add(new Submission("item " + context.name().toLowerCase(), pass, renderType, vertices));
    }

    /** Collects vertices; each starts at {@code addVertex} and takes the colour and UV set after it. */
    private static final class Recorder implements VertexConsumer {
        private final List<Vertex> out;
        private float x, y, z, u, v;
        private int color = -1;
        private boolean open;

        Recorder(List<Vertex> out) {
            this.out = out;
        }

        void finish() {
            if (open) out.add(new Vertex(x, y, z, u, v, color));
            open = false;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            finish();
            this.x = x;
            this.y = y;
            this.z = z;
            this.u = this.v = 0;
            this.color = -1;
            open = true;
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            color = argb;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            this.u = u;
            this.v = v;
            return this;
        }
    }
}
