// Stand-in for Minecraft's BakedQuad: one face of an item model, four corners in model space.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.core.Direction;

import org.joml.Vector3fc;

public record BakedQuad(Vector3fc[] positions, Direction direction) {
    public Vector3fc position(int corner) {
        return positions[corner];
    }
}
