// Stand-in for Minecraft's PipelineCache: the pipelines whose shader files were found and read at the last resource load.
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PipelineCache {
    private static final Logger LOGGER = LoggerFactory.getLogger("minecraft");

    private final Map<RenderPipeline, CompiledRenderPipeline> cache = new LinkedHashMap<>();

    /** Compiles each pipeline whose vertex ({@code .vsh}) and fragment ({@code .fsh}) shaders exist and hold a main function. */
    public static PipelineCache compile(ResourceManager resources, Collection<RenderPipeline> pipelines) {
        PipelineCache compiled = new PipelineCache();
        for (RenderPipeline pipeline : pipelines) {
            String vertex = source(resources, pipeline.getVertexShader(), ".vsh");
            String fragment = source(resources, pipeline.getFragmentShader(), ".fsh");
            if (vertex == null || fragment == null) {
                LOGGER.error("Couldn't compile pipeline {}: shader {} is missing or has no main()", pipeline,
                        vertex == null ? pipeline.getVertexShader() + ".vsh" : pipeline.getFragmentShader() + ".fsh");
                continue;
            }
            compiled.cache.put(pipeline, new CompiledRenderPipeline(pipeline));
        }
        return compiled;
    }

    private static @Nullable String source(ResourceManager resources, Identifier shader, String extension) {
        Optional<Resource> file = resources.getResource(shader.withPath("shaders/" + shader.getPath() + extension));
        if (file.isEmpty()) return null;
        try (InputStream in = file.get().open()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Here a shader passes if it exists and its text contains "void main"; nothing is
            // compiled, whereas the game compiles and links the shader sources on the GPU.
            return text.contains("void main") ? text : null;
        } catch (IOException e) {
            return null;
        }
    }
}
