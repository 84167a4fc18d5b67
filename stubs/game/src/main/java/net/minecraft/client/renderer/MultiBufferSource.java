// Stand-in for Minecraft's MultiBufferSource, the buffer type of older item render calls; the stand-in game submits through SubmitNodeCollector.
package net.minecraft.client.renderer;

/**
 * Has no getBuffer method, unlike Minecraft's.
 */
public interface MultiBufferSource {
}
