// Stand-in for the game's RenderPipeline: shaders plus fixed state, built from snippets; every built pipeline is known to the client.
package com.mojang.renderpearl.api.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class RenderPipeline {
    private static final List<RenderPipeline> BUILT = new CopyOnWriteArrayList<>();

    private final Identifier location;
    private final Identifier vertexShader;
    private final Identifier fragmentShader;

    /**
     * Keeps only the location and shaders, dropping the builder's defines, vertex format,
     * topology, depth, blending, cull and bind groups, unlike the game's pipeline, which carries
     * that state for drawing.
     */
    private RenderPipeline(Builder b) {
        this.location = b.location;
        this.vertexShader = b.vertexShader;
        this.fragmentShader = b.fragmentShader;
    }

    /** Every pipeline built so far, in order: what a resource reload compiles. */
    public static List<RenderPipeline> allBuilt() {
        return List.copyOf(BUILT);
    }

    public Identifier getVertexShader() { return vertexShader; }
    public Identifier getFragmentShader() { return fragmentShader; }

    @Override
    public String toString() {
        return location.toString();
    }

    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) builder.apply(snippet);
        return builder;
    }

    /** A partial pipeline: the fields a builder sets, to start other pipelines from. */
    public record Snippet(@Nullable Identifier vertexShader, @Nullable Identifier fragmentShader, List<String> defines,
                          @Nullable VertexFormat vertexFormat, @Nullable PrimitiveTopology topology,
                          @Nullable DepthStencilState depthStencil, @Nullable ColorTargetState colorTarget,
                          @Nullable Boolean cull, List<BindGroupLayouts.BindGroupLayout> bindGroups) {
    }

    public static final class Builder {
        private Identifier location;
        private Identifier vertexShader;
        private Identifier fragmentShader;
        private final List<String> defines = new ArrayList<>();
        private VertexFormat vertexFormat;
        private PrimitiveTopology topology = PrimitiveTopology.TRIANGLES;
        private DepthStencilState depthStencil = DepthStencilState.DEFAULT;
        private ColorTargetState colorTarget;
        private boolean cull = true;
        private final List<BindGroupLayouts.BindGroupLayout> bindGroups = new ArrayList<>();

        private Builder() {
        }

        void apply(Snippet s) {
            if (s.vertexShader() != null) vertexShader = s.vertexShader();
            if (s.fragmentShader() != null) fragmentShader = s.fragmentShader();
            defines.addAll(s.defines());
            if (s.vertexFormat() != null) vertexFormat = s.vertexFormat();
            if (s.topology() != null) topology = s.topology();
            if (s.depthStencil() != null) depthStencil = s.depthStencil();
            if (s.colorTarget() != null) colorTarget = s.colorTarget();
            if (s.cull() != null) cull = s.cull();
            bindGroups.addAll(s.bindGroups());
        }

        /** A copy of this builder's state, for pipelines that share it. */
        public Builder copy() {
            Builder copy = new Builder();
            copy.apply(buildSnippet());
            copy.location = location;
            return copy;
        }

        public Builder withLocation(Identifier location) { this.location = location; return this; }
        public Builder withVertexShader(Identifier shader) { this.vertexShader = shader; return this; }
        public Builder withFragmentShader(Identifier shader) { this.fragmentShader = shader; return this; }
        public Builder withShaderDefine(String define) { defines.add(define); return this; }
        public Builder withVertexBinding(int binding, VertexFormat format) { this.vertexFormat = format; return this; }
        public Builder withPrimitiveTopology(PrimitiveTopology topology) { this.topology = topology; return this; }
        public Builder withDepthStencilState(DepthStencilState state) { this.depthStencil = state; return this; }
        public Builder withColorTargetState(ColorTargetState state) { this.colorTarget = state; return this; }
        public Builder withCull(boolean cull) { this.cull = cull; return this; }
        public Builder withBindGroupLayout(BindGroupLayouts.BindGroupLayout layout) { bindGroups.add(layout); return this; }

        public Snippet buildSnippet() {
            return new Snippet(vertexShader, fragmentShader, List.copyOf(defines), vertexFormat, topology, depthStencil,
                    colorTarget, cull, List.copyOf(bindGroups));
        }

        public RenderPipeline build() {
            if (location == null || vertexShader == null || fragmentShader == null || vertexFormat == null)
                throw new IllegalStateException("Pipeline needs a location, shaders and a vertex format");
            RenderPipeline pipeline = new RenderPipeline(this);
            BUILT.add(pipeline);
            return pipeline;
        }
    }
}
