// Stand-in for Minecraft's TextureManager: registered textures, and PNG textures from the resources.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

import org.jspecify.annotations.Nullable;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        textures.put(id, texture);
    }

    /** A registered texture, else the PNG at {@code assets/<ns>/<path>}; null when neither exists. */
    public @Nullable BufferedImage pixels(Identifier id) {
        AbstractTexture texture = textures.get(id);
        if (texture != null) return texture.pixels();
        Resource resource = Minecraft.getInstance().getResourceManager().getResource(id).orElse(null);
        if (resource == null) return null;
        try (InputStream in = resource.open()) {
            return ImageIO.read(in);
        } catch (IOException e) {
            return null;
        }
    }
}
