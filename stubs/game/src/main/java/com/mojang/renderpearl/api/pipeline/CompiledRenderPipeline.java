// Stand-in for the game's CompiledRenderPipeline: a pipeline whose shader sources were found and read.
package com.mojang.renderpearl.api.pipeline;

public record CompiledRenderPipeline(RenderPipeline pipeline) {
}
