// Stand-in for Minecraft's BindGroupLayouts: the resources a shader binds.
package net.minecraft.client.renderer;

public final class BindGroupLayouts {
    public record BindGroupLayout(String name) {
    }

    public static final BindGroupLayout MATRICES = new BindGroupLayout("Matrices");
    public static final BindGroupLayout FOG = new BindGroupLayout("Fog");
    public static final BindGroupLayout SAMPLER0 = new BindGroupLayout("Sampler0");

    private BindGroupLayouts() {
    }
}
