// Stand-in for Minecraft's PlayerRenderState: what the renderer knows of a player this frame.
package net.minecraft.client.renderer.state.level;

public class PlayerRenderState {
}
