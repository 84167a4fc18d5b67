// Stand-in for Minecraft's RenderSystem: the current pipeline cache and the sampler cache.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.pipeline.PipelineCache;
import com.mojang.renderpearl.api.textures.FilterMode;

public final class RenderSystem {
    /** A texture sampler: its filter and whether it repeats. */
    public record GpuSampler(FilterMode filter, boolean repeat) {
    }

    public static final class SamplerCache {
        public GpuSampler getRepeat(FilterMode filter) {
            return new GpuSampler(filter, true);
        }
    }

    private static final SamplerCache SAMPLERS = new SamplerCache();
    private static PipelineCache current = new PipelineCache();

    private RenderSystem() {
    }

    /** Installs the pipelines compiled by a resource load; returns the previous cache. */
    public static PipelineCache setCurrentPipelineCache(PipelineCache pipelineCache) {
        PipelineCache previous = current;
        current = pipelineCache;
        return previous;
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLERS;
    }
}
