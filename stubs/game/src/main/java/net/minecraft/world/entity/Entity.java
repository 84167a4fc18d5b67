// Stand-in for Minecraft's Entity: an id, a position, a facing and a box height.
package net.minecraft.world.entity;

import java.util.concurrent.atomic.AtomicInteger;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    private double x, y, z;
    private final float bbHeight;

    public Entity(float bbHeight) {
        this.bbHeight = bbHeight;
    }

    public int getId() { return id; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    /**
     * Always 0 in this stub, whereas Minecraft's Entity returns its stored yaw, which changes as
     * the entity turns.
     */
    public float getYRot() { return 0f; }
    public float getBbHeight() { return bbHeight; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double distanceToSqr(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** One game tick. */
    public void tick() {
    }
}
