package dev.syviria.render;

import com.mojang.blaze3d.pipeline.PipelineCache;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.FilterMode;

import dev.syviria.compat.ShaderPacks;
import dev.syviria.config.TrailConfig;
import dev.syviria.config.TrailLook;
import dev.syviria.mixin.PipelineCacheAccessor;
import dev.syviria.profile.TrailProfile;
import dev.syviria.profile.TrailProfiles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RenderTypes for the trail, each backed by a pipeline plus its OIT siblings.
 *
 * <ul>
 *   <li>Main — the bundled core/trail shader with per-vertex colour;
 *   <li>Textured — core/trail_textured, sampling Sampler0;
 *   <li>Safe — the vanilla debug-filled ({@code position_color}) snippets, used when
 *       the bundled shader fails to load.
 * </ul>
 * Each comes in an additive and a translucent flavour. All variants are built at
 * class initialisation; which ones are usable is decided in {@link #onPipelineCacheChanged}.
 */
public final class TrailRenderTypes {
    /** Logger for shader availability messages. */
    private static final Logger LOGGER = LoggerFactory.getLogger("syviria");

    /** Depth test without depth writes. */
    private static final DepthStencilState TEST_NO_WRITE =
            new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false);

    /** OIT counterpart of {@code DEBUG_FILLED_SNIPPET} used by the safe path. */
    private static RenderPipeline.Snippet positionColorSnippet() { return RenderPipelines.OIT_DEBUG_FILLED_SNIPPET; }

    private static final RenderPipeline.Snippet TRAIL_SNIPPET =
            RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
                    .withVertexShader(id("core/trail"))
                    .withFragmentShader(id("core/trail"))
                    .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
                    .withPrimitiveTopology(PrimitiveTopology.QUADS)
                    .withDepthStencilState(DepthStencilState.DEFAULT)
                    .buildSnippet();

    /** The textured snippet: core/trail_textured with Sampler0 and position/texture/colour vertices. */
    private static final RenderPipeline.Snippet TEXTURED_SNIPPET =
            RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
                    .withVertexShader(id("core/trail_textured"))
                    .withFragmentShader(id("core/trail_textured"))
                    .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
                    .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
                    .withPrimitiveTopology(PrimitiveTopology.QUADS)
                    .withDepthStencilState(DepthStencilState.DEFAULT)
                    .buildSnippet();

    /** Every trail pipeline (main, textured and safe), including the OIT siblings. */
    private static final List<RenderPipeline> PIPELINES = new ArrayList<>();
    /** The {@link #PLAIN} group of {@link #PIPELINES}: the core/trail and safe variants. */
    private static final List<RenderPipeline> PLAIN_PIPELINES = new ArrayList<>();
    /** The {@link #TEXTURED} group of {@link #PIPELINES}. */
    private static final List<RenderPipeline> TEXTURED_PIPELINES = new ArrayList<>();
    /** The {@link #DARK} group of {@link #PIPELINES}. */
    private static final List<RenderPipeline> DARK_PIPELINES = new ArrayList<>();

    /** Variant groups, selecting which subset list a variant's pipelines join. */
    private static final int PLAIN = 0, TEXTURED = 1, DARK = 2;

    /**
     * One pipeline variant plus its OIT siblings. Construction registers all of its
     * pipelines in {@link #PIPELINES} and in the list of its group.
     */
    private static final class Variant {
        final RenderPipeline pipeline;
        final OitPipelineSet oit;
        /** The main pipeline and its three OIT pipelines. */
        final List<RenderPipeline> all;
        final RenderType renderType;
        /** Additive variants skip sorting on upload. */
        final boolean additive;

        Variant(String name, RenderPipeline.Snippet snippet, RenderPipeline.Snippet oitSnippet,
                BlendFunction blend, boolean additive, int group) {
            // Depth is tested but not written, so overlapping trail quads do not hide each other.
            // Culling is off so the ribbon shows from both sides.
            this.pipeline = RenderPipeline.builder(snippet)
                    .withLocation(id("pipeline/" + name))
                    .withCull(false)
                    .withDepthStencilState(TEST_NO_WRITE)
                    .withColorTargetState(new ColorTargetState(blend))
                    .build();
            /* OIT siblings; additive ones get the OIT_ADDITIVE define. */
            RenderPipeline.Builder oitBuilder = RenderPipeline.builder(oitSnippet).withCull(false);
            // The define goes only to the OIT siblings; the main pipeline gets additive behaviour
            // from its blend function.
            if (additive) oitBuilder.withShaderDefine("OIT_ADDITIVE");
            this.oit = OitPipelineSet.builder("syviria_" + name, oitBuilder).build();
            this.all = List.of(pipeline, oit.depthBoundsPipeline(), oit.transmittancePipeline(),
                    oit.accumulatePipeline());
            // Each variant adds its four pipelines, so seven variants put 28 pipelines in
            // PIPELINES.
            PIPELINES.addAll(all);
            (group == DARK ? DARK_PIPELINES : group == TEXTURED ? TEXTURED_PIPELINES : PLAIN_PIPELINES).addAll(all);
            // This must be set before create() is called on the next line, because create() reads
            // it to decide on sortOnUpload.
            this.additive = additive;
            this.renderType = create(name, setup -> {});
        }

        /** Builds a RenderType around this pipeline; {@code extra} adds further setup such as textures. */
        RenderType create(String name, Consumer<RenderSetup.RenderSetupBuilder> extra) {
            RenderSetup.RenderSetupBuilder setup = RenderSetup.builder(pipeline);
            setup.setOitPipelines(oit);
            // Additive blending gives the same result in any draw order, so only translucent types
            // pay for sorting.
            if (!additive) setup.sortOnUpload();
            extra.accept(setup);
            return RenderType.create("syviria_" + name, setup.createRenderSetup());
        }

        /**
         * A variant with any missing OIT sibling counts as not compiled, even if its main pipeline
         * is present.
         */
        boolean isCompiled(Map<RenderPipeline, ?> compiled) {
            for (RenderPipeline p : all) if (!compiled.containsKey(p)) return false;
            return true;
        }
    }

    /**
     * These constants register into the pipeline lists as they are built, so the lists must be
     * declared above them in the class.
     */
    private static final Variant ADDITIVE = new Variant("trail_additive", TRAIL_SNIPPET, TRAIL_SNIPPET, BlendFunction.LIGHTNING, true, PLAIN);
    private static final Variant TRANSLUCENT = new Variant("trail_translucent", TRAIL_SNIPPET, TRAIL_SNIPPET, BlendFunction.TRANSLUCENT, false, PLAIN);
    private static final Variant SAFE_ADDITIVE = new Variant("trail_safe_additive", RenderPipelines.DEBUG_FILLED_SNIPPET, positionColorSnippet(), BlendFunction.LIGHTNING, true, PLAIN);
    private static final Variant SAFE_TRANSLUCENT = new Variant("trail_safe_translucent", RenderPipelines.DEBUG_FILLED_SNIPPET, positionColorSnippet(), BlendFunction.TRANSLUCENT, false, PLAIN);
    private static final Variant TEXTURED_ADDITIVE = new Variant("trail_textured_additive", TEXTURED_SNIPPET, TEXTURED_SNIPPET, BlendFunction.LIGHTNING, true, TEXTURED);
    private static final Variant TEXTURED_TRANSLUCENT = new Variant("trail_textured_translucent", TEXTURED_SNIPPET, TEXTURED_SNIPPET, BlendFunction.TRANSLUCENT, false, TEXTURED);

    /** Translucent textured variant in its own group, used for dark trails under shader packs. */
    private static final Variant TEXTURED_DARK = new Variant("trail_textured_dark", TEXTURED_SNIPPET, TEXTURED_SNIPPET, BlendFunction.TRANSLUCENT, false, DARK);

    /** Dark variants, lazily built per texture; a null texture uses WHITE. */
    private static final Map<Identifier, RenderType> DARK_TYPES = new HashMap<>();
    private static final Map<String, RenderType> TEXTURED_TYPES = new HashMap<>();

    private static final Identifier WHITE = id("textures/trail/white.png");
    private static @Nullable RenderType whiteAdditive, whiteTranslucent;

    /**
     * All flags start true, so every path is treated as usable until the first cache update says
     * otherwise.
     */
    private static boolean mainAvailable = true;
    private static boolean texturedAvailable = true;
    private static boolean darkAvailable = true;
    private static boolean safeAvailable = true;
    private static boolean warnedMain;
    private static boolean warnedNone;

    private TrailRenderTypes() {}

    private static Identifier id(String path) { return Identifier.fromNamespaceAndPath("syviria", path); }

    /** Hands the plain, textured and dark pipeline groups to the shader pack compatibility layer. */
    public static void init() {
        ShaderPacks.assignIrisPrograms(PLAIN_PIPELINES, TEXTURED_PIPELINES, DARK_PIPELINES);
    }

    /** Runs {@code register} over every trail pipeline, including the OIT siblings. */
    public static void forEachPipeline(Consumer<RenderPipeline> register) { PIPELINES.forEach(register); }

    /** The RenderType the renderer should use right now, or null when no trail shader is available. */
    public static @Nullable RenderType current() {
        TrailConfig config = TrailConfig.INSTANCE;
        boolean additive = isAdditive(config);
        // A working main shader is still bypassed unless the path is AUTO. An unavailable main
        // shader falls through to the safe variants.
        if (mainAvailable && config.renderPath == TrailConfig.RenderPath.AUTO)
            return additive ? ADDITIVE.renderType : TRANSLUCENT.renderType;
        if (safeAvailable)
            return additive ? SAFE_ADDITIVE.renderType : SAFE_TRANSLUCENT.renderType;
        return null;
    }

    /**
     * The textured RenderType for a layer, or null when the textured or main shader
     * isn't available or the safe path is configured.
     */
    public static @Nullable RenderType currentTextured(TrailProfile.Layer layer) {
        // Textured rendering needs the main shader too, and it is never used on the safe path.
        if (!texturedAvailable || !mainAvailable || TrailConfig.INSTANCE.renderPath != TrailConfig.RenderPath.AUTO)
            return null;
        return isAdditive(TrailConfig.INSTANCE) ? layer.texturedAdditive : layer.texturedTranslucent;
    }

    /** White textured RenderType for untextured trails under shader packs, or null when unavailable. */
    public static @Nullable RenderType shaderPackPlain() {
        if (!texturedAvailable || !mainAvailable || TrailConfig.INSTANCE.renderPath != TrailConfig.RenderPath.AUTO)
            return null;
        if (isAdditive(TrailConfig.INSTANCE)) {
            // The white types are cached here and also inside textured(), so later calls skip the
            // map lookup.
            if (whiteAdditive == null) whiteAdditive = textured(WHITE, true);
            return whiteAdditive;
        }
        if (whiteTranslucent == null) whiteTranslucent = textured(WHITE, false);
        return whiteTranslucent;
    }

    /** Whether the dark variant can be used: all its shaders are available and the main path is configured. */
    public static boolean shaderPackDarkAvailable() { return darkAvailable && texturedAvailable && mainAvailable && TrailConfig.INSTANCE.renderPath == TrailConfig.RenderPath.AUTO; }

    /**
     * Returns the dark RenderType for a texture, building it on first use. It never returns null,
     * and it does not check availability; callers use shaderPackDarkAvailable.
     */
    public static RenderType shaderPackDark(@Nullable Identifier texture) {
        // A null texture is keyed as WHITE, so null and an explicit WHITE share one cache entry.
        Identifier key = texture == null ? WHITE : texture;
        RenderType t = DARK_TYPES.get(key);
        if (t == null) {
            t = TEXTURED_DARK.create(key.toDebugFileName() + "_dark", setup -> setup.withTexture("Sampler0", key,
                    () -> RenderSystem.getSamplerCache().getRepeat(FilterMode.LINEAR)));
            DARK_TYPES.put(key, t);
        }
        return t;
    }

    /** Additive vs translucent for the configured blend mode (reduced-flash, translucent-only and a dark custom colour force translucent). */
    public static boolean isAdditive(TrailConfig config) {
        // Additive is used only when every one of these four conditions allows it; any one of them
        // forces translucent.
        return config.look.blendMode == TrailLook.BlendMode.ADDITIVE
                && !config.reducedFlash
                && !TrailProfiles.activeTranslucentOnly()
                && !config.look.darkCustomColor();
    }

    /** A textured RenderType for a texture and blend, built once and then served from a cache. */
    public static RenderType textured(Identifier texture, boolean additive) {
        // The key pairs the texture with the blend, so each texture can hold two entries, for
        // example "ns:path additive" and "ns:path translucent".
        String key = texture + (additive ? " additive" : " translucent");
        RenderType type = TEXTURED_TYPES.get(key);
        if (type == null) {
            type = (additive ? TEXTURED_ADDITIVE : TEXTURED_TRANSLUCENT).create(
                    texture.toDebugFileName() + (additive ? "_additive" : "_translucent"),
                    setup -> setup.withTexture("Sampler0", texture,
                            () -> RenderSystem.getSamplerCache().getRepeat(FilterMode.LINEAR)));
            TEXTURED_TYPES.put(key, type);
        }
        return type;
    }

    /** Whether trails are drawn through the safe fallback path. */
    public static boolean usingSafePath() {
        // This ignores safeAvailable, so it can return true while current() returns null.
        return !mainAvailable || TrailConfig.INSTANCE.renderPath == TrailConfig.RenderPath.SAFE;
    }

    /** Updates which variants are usable from the pipelines present in the compiled pipeline cache. */
    public static void onPipelineCacheChanged(PipelineCache cache) {
        // The mixin accessor exposes the cache map. Only its keys are used, to test which
        // pipelines compiled.
        Map<RenderPipeline, ?> compiled = ((PipelineCacheAccessor) cache).syviria$cache();
        // A group counts as usable only when both its additive and translucent variants, with all
        // their OIT siblings, are in the cache.
        updateAvailability(ADDITIVE.isCompiled(compiled) && TRANSLUCENT.isCompiled(compiled),
                SAFE_ADDITIVE.isCompiled(compiled) && SAFE_TRANSLUCENT.isCompiled(compiled),
                TEXTURED_ADDITIVE.isCompiled(compiled) && TEXTURED_TRANSLUCENT.isCompiled(compiled));
        // The dark flag is set outside updateAvailability because it has no log messages of its
        // own.
        darkAvailable = TEXTURED_DARK.isCompiled(compiled);
    }

    private static void updateAvailability(boolean main, boolean safe, boolean textured) {
        // This check runs before texturedAvailable is overwritten, so the warning fires only when
        // the textured shader goes from available to missing, and only while the main shader
        // works.
        if (main && !textured && texturedAvailable)
            LOGGER.warn("Syviria: the textured trail shader (syviria:shaders/core/trail_textured.*)"
                    + " failed to load; textured trail profiles are drawn without their texture."
                    + " See the log above for the shader error.");
        texturedAvailable = textured;
        // warnedMain is never reset, so this warning appears at most once per session even if the
        // shader keeps failing across reloads.
        if (!main && !warnedMain) {
            warnedMain = true;
            LOGGER.warn("Syviria: the trail shader (syviria:shaders/core/trail.*) failed to load,"
                    + " probably because a resource pack overrides it. Falling back to the basic {} shader so"
                    + " the trail stays visible. See the log above for the shader error.",
                    safe ? "position_color" : "(also unavailable)");
        } else if (main && !mainAvailable) {
            LOGGER.info("Syviria: trail shader available again");
        }
        // Like warnedMain, this flag is never cleared, so the warning is logged only once.
        if (!main && !safe && !warnedNone) {
            warnedNone = true;
            LOGGER.warn("Syviria: neither the trail shader nor the fallback position_color shader could"
                    + " be loaded; trails are hidden until a resource reload fixes this."
                    + " Try disabling resource packs that change shaders.");
        }
        // These are assigned last because the checks above compare the new state against the
        // previous one.
        mainAvailable = main;
        safeAvailable = safe;
    }
}
