// Stand-in for Minecraft's NativeImage: an ARGB pixel buffer.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;

public class NativeImage implements AutoCloseable {
    private final BufferedImage pixels;

    public NativeImage(int width, int height, boolean zero) {
        pixels = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public void setPixel(int x, int y, int argb) { pixels.setRGB(x, y, argb); }

    /** The pixels as an AWT image, for the stand-in GUI painter. */
    public BufferedImage image() {
        return pixels;
    }

    @Override
    public void close() {
    }
}
