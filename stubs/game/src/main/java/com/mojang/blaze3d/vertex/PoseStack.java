// Stand-in for Minecraft's PoseStack: a stack of model transforms.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionfc;

public class PoseStack {
    /** One entry: the model transform. */
    public static final class Pose {
        /**
         * Only the model matrix is kept; Minecraft's Pose also carries a normal matrix.
         */
        private final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f pose() {
            return pose;
        }
    }

    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f()));
    }

    public Pose last() { return stack.peek(); }
    public void pushPose() { stack.push(new Pose(new Matrix4f(last().pose))); }
    public void popPose() { stack.pop(); }
    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }
    public void mulPose(Quaternionfc rotation) { last().pose.rotate(rotation); }
}
