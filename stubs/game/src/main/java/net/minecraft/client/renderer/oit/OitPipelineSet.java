// Stand-in for Minecraft's OitPipelineSet: the three order-independent-transparency passes of one pipeline.
package net.minecraft.client.renderer.oit;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

public record OitPipelineSet(RenderPipeline depthBoundsPipeline, RenderPipeline transmittancePipeline,
                             RenderPipeline accumulatePipeline) {

    public static Builder builder(String name, RenderPipeline.Builder base) {
        return new Builder(name, base);
    }

    public static final class Builder {
        private final String name;
        private final RenderPipeline.Builder base;

        private Builder(String name, RenderPipeline.Builder base) {
            this.name = name;
            this.base = base;
        }

        /** Each pass is the base pipeline with its pass define, at {@code minecraft:pipeline/oit/<name>/<pass>}. */
        public OitPipelineSet build() {
            return new OitPipelineSet(pass("depth_bounds", "OIT_DEPTH_BOUNDS"), pass("transmittance", "OIT_TRANSMITTANCE"),
                    pass("accumulate", "OIT_ACCUMULATE"));
        }

        private RenderPipeline pass(String pass, String define) {
            return base.copy().withShaderDefine(define)
                    .withLocation(Identifier.withDefaultNamespace("pipeline/oit/" + name + "/" + pass)).build();
        }
    }
}
