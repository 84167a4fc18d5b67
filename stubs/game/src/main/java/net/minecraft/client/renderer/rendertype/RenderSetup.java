// Stand-in for Minecraft's RenderSetup: a render type's pipeline, OIT passes, textures and sorting.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public record RenderSetup(RenderPipeline pipeline, @Nullable OitPipelineSet oitPipelines, Map<String, Texture> textures,
                          boolean sortOnUpload) {
    /** A texture bound to a sampler name. */
    public record Texture(Identifier location, Supplier<RenderSystem.GpuSampler> sampler) {
    }

    public static RenderSetupBuilder builder(RenderPipeline pipeline) {
        return new RenderSetupBuilder(pipeline);
    }

    public static final class RenderSetupBuilder {
        private final RenderPipeline pipeline;
        private @Nullable OitPipelineSet oit;
        private final Map<String, Texture> textures = new LinkedHashMap<>();
        private boolean sort;

        private RenderSetupBuilder(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        public RenderSetupBuilder setOitPipelines(OitPipelineSet oit) { this.oit = oit; return this; }
        public RenderSetupBuilder sortOnUpload() { this.sort = true; return this; }

        public RenderSetupBuilder withTexture(String sampler, Identifier texture, Supplier<RenderSystem.GpuSampler> samplerState) {
            textures.put(sampler, new Texture(texture, samplerState));
            return this;
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup(pipeline, oit, Map.copyOf(textures), sort);
        }
    }
}
