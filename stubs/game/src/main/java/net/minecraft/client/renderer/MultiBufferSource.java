// Stand-in for Minecraft's MultiBufferSource: where geometry is buffered; the stand-in's is the frame's SubmitNodeCollector.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
