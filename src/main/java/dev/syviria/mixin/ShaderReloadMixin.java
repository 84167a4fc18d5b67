package dev.syviria.mixin;

import com.mojang.blaze3d.pipeline.PipelineCache;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.syviria.SyviriaClient;
import dev.syviria.render.TrailRenderTypes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(RenderSystem.class)
abstract class ShaderReloadMixin {

    /**
     * HEAD, so both hooks run before the new cache is installed.
     */
    @Inject(method = "setCurrentPipelineCache", at = @At("HEAD"))
    private static void syviria$onPipelineCache(PipelineCache pipelineCache, CallbackInfoReturnable<PipelineCache> cir) {
        TrailRenderTypes.onPipelineCacheChanged(pipelineCache);
        // Runs after the render types have seen the new cache.
        SyviriaClient.onResourceReload();
    }
}
