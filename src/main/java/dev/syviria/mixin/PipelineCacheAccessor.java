package dev.syviria.mixin;

import com.mojang.blaze3d.pipeline.PipelineCache;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the private cache map.
 */
@Mixin(PipelineCache.class)
public interface PipelineCacheAccessor {
    /**
     * The string must match the vanilla field name. The accessor returns the map itself, so
     * changes write through.
     */
    @Accessor("cache")
    Map<RenderPipeline, CompiledRenderPipeline> syviria$cache();
}
