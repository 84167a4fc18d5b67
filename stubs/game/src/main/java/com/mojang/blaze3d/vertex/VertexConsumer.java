// Stand-in for Minecraft's VertexConsumer: receives vertices (position, then colour and texture coordinates).
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4fc;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int argb);

    VertexConsumer setUv(float u, float v);

    default VertexConsumer addVertex(Matrix4fc pose, float x, float y, float z) {
        org.joml.Vector3f p = pose.transformPosition(x, y, z, new org.joml.Vector3f());
        return addVertex(p.x, p.y, p.z);
    }
}
