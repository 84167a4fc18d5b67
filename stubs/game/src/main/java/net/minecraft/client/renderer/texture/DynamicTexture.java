// Stand-in for Minecraft's DynamicTexture: a texture from pixels made at run time.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

public class DynamicTexture extends AbstractTexture {
    private final Supplier<String> label;
    private final NativeImage image;
    private @Nullable BufferedImage uploaded;

    public DynamicTexture(Supplier<String> label, NativeImage image) {
        this.label = label;
        this.image = image;
    }

    public void upload() {
        BufferedImage source = image.image();
        // Copies the pixels into a BufferedImage here, instead of onto a GPU texture as
        // Minecraft's upload does.
        uploaded = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
        uploaded.getGraphics().drawImage(source, 0, 0, null);
    }

    @Override
    public @Nullable BufferedImage pixels() {
        return uploaded;
    }

    @Override
    public String toString() {
        return label.get();
    }
}
