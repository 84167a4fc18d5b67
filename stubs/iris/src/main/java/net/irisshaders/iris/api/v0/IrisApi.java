// Stand-in for Iris's IrisApi: the shader pack switch and mod pipelines assigned to shader-pack programs.
package net.irisshaders.iris.api.v0;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.LinkedHashMap;
import java.util.Map;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    private final IrisApiConfig config = new IrisApiConfig();
    private final Map<RenderPipeline, IrisProgram> assigned = new LinkedHashMap<>();

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public IrisApiConfig getConfig() {
        return config;
    }

    /** A shader pack is in use while shaders are switched on. */
    public boolean isShaderPackInUse() {
        return config.areShadersEnabled();
    }

    public void assignPipeline(RenderPipeline pipeline, IrisProgram program) {
        assigned.put(pipeline, program);
    }

    public Map<RenderPipeline, IrisProgram> assignedPipelines() {
        return assigned;
    }
}
