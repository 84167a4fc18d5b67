// Stand-in for Minecraft's AbstractTexture: a texture the GUI painter can read.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;

import org.jspecify.annotations.Nullable;

public abstract class AbstractTexture {
    /** The uploaded pixels, or null before upload. */
    public abstract @Nullable BufferedImage pixels();
}
