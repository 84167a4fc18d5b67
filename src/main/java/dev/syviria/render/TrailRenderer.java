package dev.syviria.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.syviria.compat.ShaderPacks;
import dev.syviria.config.TrailConfig;
import dev.syviria.config.TrailLook;
import dev.syviria.profile.TrailProfile;
import dev.syviria.profile.TrailProfiles;
import dev.syviria.trail.IdleParticles;
import dev.syviria.trail.PlayerTrailState;
import dev.syviria.trail.SwingDiagnostics;
import dev.syviria.trail.Trail;
import dev.syviria.trail.TrailClock;
import dev.syviria.trail.TrailManager;
import dev.syviria.trail.TrailPoint;
import dev.syviria.trail.TrailSpace;

import java.util.Arrays;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.jspecify.annotations.Nullable;

/**
 * Draws what {@link TrailManager} holds: the local trail in first-person space from the hand pass, and every
 * world-space trail (the local one in third person, other players') at the end of the level's entity pass,
 * camera-relative; plus the idle, draw-in and impact particles.
 *
 * <p>A trail is drawn as the active profile's stack of layers (with the default core where the profile asks
 * for it), in the look's colour, width, opacity and fade, scaled by the trail's intensity. Across the blade a
 * layer covers {@code from} (0, the tip) to {@code to} (1, the base); along the trail, {@code t} runs from 0 at
 * the newest sample to 1 at the end of the trail's lifetime.
 */
public final class TrailRenderer {
    /** Share of the trail's newest end over which a head-faded layer fades in. */
    private static final float HEAD_FADE = 0.06f;
    /** The quad buffer each layer and particle pass fills, then submits. */
    private static final Quads QUADS = new Quads();

    private TrailRenderer() {}

    /** The local trail and idle particles held in first-person space, drawn in the hand pass's base pose. */
    public static void submitFirstPerson(PoseStack poseStack, SubmitNodeCollector collector) {
        TrailProfile profile = TrailProfiles.active();
        if (!TrailConfig.INSTANCE.enabled || profile == null) return;
        long now = TrailClock.now();
        PlayerTrailState local = TrailManager.local();
        if (local.trail.space() == TrailSpace.FIRST_PERSON && local.trail.size() >= 2) {
            drawTrail(poseStack, collector, profile, local, 0, 0, 0, now);
        }
        if (local.idle.space == TrailSpace.FIRST_PERSON && local.idle.active(now)) {
            drawIdle(poseStack, collector, local.idle, local.trail.color(), 0, 0, 0, now);
        }
    }

    /**
     * World-space trails, idle particles and impacts, relative to the camera. Every trail is pruned first; other
     * players' trails only while the other-players toggle is on (the manager keeps only those within range).
     */
    public static void submitWorld(PoseStack poseStack, SubmitNodeCollector collector, double camX, double camY, double camZ) {
        long now = TrailClock.now();
        boolean any = TrailManager.pruneAll(now);
        TrailConfig config = TrailConfig.INSTANCE;
        TrailProfile profile = TrailProfiles.active();
        if (!config.enabled || profile == null) return;
        if (any) {
            drawWorld(poseStack, collector, profile, TrailManager.local(), camX, camY, camZ, now);
            if (config.otherPlayers) {
                for (PlayerTrailState other : TrailManager.others()) {
                    drawWorld(poseStack, collector, profile, other, camX, camY, camZ, now);
                }
            }
        }
        if (config.impactEffects && ImpactEffects.active(now)) {
            drawImpacts(poseStack, collector, camX, camY, camZ, now);
        }
    }

    private static void drawWorld(PoseStack poseStack, SubmitNodeCollector collector, TrailProfile profile,
                                  PlayerTrailState state, double camX, double camY, double camZ, long now) {
        if (state.trail.space() == TrailSpace.WORLD && state.trail.size() >= 2) {
            drawTrail(poseStack, collector, profile, state, camX, camY, camZ, now);
        }
        if (state.idle.space == TrailSpace.WORLD && state.idle.active(now)) {
            drawIdle(poseStack, collector, state.idle, state.trail.color(), camX, camY, camZ, now);
        }
    }

    // ---- trails ----

    private static void drawTrail(PoseStack poseStack, SubmitNodeCollector collector, TrailProfile profile,
                                  PlayerTrailState state, double ox, double oy, double oz, long now) {
        Trail trail = state.trail;
        TrailConfig config = TrailConfig.INSTANCE;
        TrailLook look = config.look;
        long lifetime = Math.max(1L, TrailProfiles.lifetimeNanos());
        int stride = config.lowDetail ? 2 : 1;
        Samples samples = Samples.of(trail, stride, now, lifetime, ox, oy, oz);
        if (samples.count < 2) return;

        float width = look.trailWidth * profile.widthScale;
        float opacity = look.opacity * trail.intensity();
        boolean drawn = false;
        for (TrailProfile.Layer layer : profile.layers) {
            drawn |= drawLayer(poseStack, collector, layer, samples, trail.color(), width, opacity, 0f, now);
        }
        if (profile.drawCore && look.coreBrightness > 0f) {
            for (TrailProfile.Layer layer : TrailProfile.coreLayers()) {
                drawn |= drawLayer(poseStack, collector, layer, samples, trail.color(), width,
                        opacity * look.coreBrightness, look.coreBrightness, now);
            }
        }
        if (drawn && state.isSwinging() && state == TrailManager.local()) {
            SwingDiagnostics.reportDrawn(trail.space());
        }
    }

    /** Draws one layer; {@code coreWhiten} whitens it further (the core). Returns whether anything was drawn. */
    private static boolean drawLayer(PoseStack poseStack, SubmitNodeCollector collector, TrailProfile.Layer layer,
                                     Samples s, int trailColor, float width, float opacity, float coreWhiten, long now) {
        RenderType type = renderType(layer);
        if (type == null) return false;
        QUADS.clear();
        switch (layer.type) {
            case RIBBON -> ribbon(layer, s, trailColor, width, opacity, coreWhiten, now);
            case GLOW -> glow(layer, s, trailColor, width, opacity, now);
            case PIXELS -> pixels(layer, s, trailColor, width, opacity, now);
            case SPARKS -> sparks(layer, s, trailColor, width, opacity, now);
        }
        return QUADS.submit(poseStack, collector, type);
    }

    /**
     * The render type for a layer: textured layers use their texture's type (drawn untextured when the textured
     * shader is unavailable); under a shader pack, dark looks use the dark type and others the white textured one.
     */
    private static @Nullable RenderType renderType(TrailProfile.Layer layer) {
        boolean dark = TrailConfig.INSTANCE.look.darkCustomColor();
        if (ShaderPacks.inUse()) {
            if (dark && TrailRenderTypes.shaderPackDarkAvailable()) return TrailRenderTypes.shaderPackDark(layer.texture);
            RenderType type = layer.texture != null ? TrailRenderTypes.currentTextured(layer) : TrailRenderTypes.shaderPackPlain();
            if (type != null) return type;
        } else if (layer.texture != null) {
            RenderType textured = TrailRenderTypes.currentTextured(layer);
            if (textured != null) return textured;
        }
        return TrailRenderTypes.current();
    }

    /** A ribbon: one strip from the layer's {@code from} edge to its shaped {@code to} edge, along the trail. */
    private static void ribbon(TrailProfile.Layer layer, Samples s, int trailColor, float width, float opacity,
                               float coreWhiten, long now) {
        float seconds = now / 1e9f;
        for (int i = 0; i + 1 < s.count; i++) {
            if (layer.chips && hash(s.id[i], 7) < 0.25f) continue;
            float t0 = s.t[i], t1 = s.t[i + 1];
            float reach0 = layer.from + (layer.to - layer.from) * shapeWidth(layer, t0);
            float reach1 = layer.from + (layer.to - layer.from) * shapeWidth(layer, t1);
            int c0 = color(layer, t0, trailColor, seconds, coreWhiten);
            int c1 = color(layer, t1, trailColor, seconds, coreWhiten);
            float a0 = alongAlpha(layer, t0, s.id[i], seconds) * opacity * layer.opacity;
            float a1 = alongAlpha(layer, t1, s.id[i + 1], seconds) * opacity * layer.opacity;
            float edge0 = acrossAlpha(layer, reach0), edge1 = acrossAlpha(layer, reach1);
            float u0 = t0 * layer.textureRepeat + layer.textureScroll * seconds;
            float u1 = t1 * layer.textureRepeat + layer.textureScroll * seconds;
            QUADS.vertex(s, i, layer.from * width, u0, 0f, withAlpha(c0, a0 * layer.alphaFrom));
            QUADS.vertex(s, i, reach0 * width, u0, 1f, withAlpha(c0, a0 * edge0));
            QUADS.vertex(s, i + 1, reach1 * width, u1, 1f, withAlpha(c1, a1 * edge1));
            QUADS.vertex(s, i + 1, layer.from * width, u1, 0f, withAlpha(c1, a1 * layer.alphaFrom));
        }
    }

    /** A glow: strips between the layer's baked rows, each row with its own alpha and whiten. */
    private static void glow(TrailProfile.Layer layer, Samples s, int trailColor, float width, float opacity, long now) {
        float seconds = now / 1e9f;
        for (int i = 0; i + 1 < s.count; i++) {
            float a0 = alongAlpha(layer, s.t[i], s.id[i], seconds) * opacity * layer.opacity;
            float a1 = alongAlpha(layer, s.t[i + 1], s.id[i + 1], seconds) * opacity * layer.opacity;
            int c0 = color(layer, s.t[i], trailColor, seconds, 0f);
            int c1 = color(layer, s.t[i + 1], trailColor, seconds, 0f);
            for (int r = 0; r + 1 < layer.rowAcross.length; r++) {
                float near = layer.rowAcross[r] * width, far = layer.rowAcross[r + 1] * width;
                QUADS.vertex(s, i, near, 0f, 0f, withAlpha(whiten(c0, layer.rowWhiten[r]), a0 * layer.rowAlpha[r]));
                QUADS.vertex(s, i, far, 0f, 1f, withAlpha(whiten(c0, layer.rowWhiten[r + 1]), a0 * layer.rowAlpha[r + 1]));
                QUADS.vertex(s, i + 1, far, 1f, 1f, withAlpha(whiten(c1, layer.rowWhiten[r + 1]), a1 * layer.rowAlpha[r + 1]));
                QUADS.vertex(s, i + 1, near, 1f, 0f, withAlpha(whiten(c1, layer.rowWhiten[r]), a1 * layer.rowAlpha[r]));
            }
        }
    }

    /**
     * Pixels: at every sample, {@code perSample} squares of {@code size} snapped to one of {@code cells} cells
     * across the layer, kept with probability {@code density}, drifting towards the base with age; their alpha
     * falls in {@code steps} steps.
     */
    private static void pixels(TrailProfile.Layer layer, Samples s, int trailColor, float width, float opacity, long now) {
        float seconds = now / 1e9f;
        for (int i = 0; i < s.count; i++) {
            for (int n = 0; n < layer.perSample; n++) {
                if (hash(s.id[i], n) > layer.density) continue;
                int cell = (int) (hash(s.id[i], n + 31) * layer.cells);
                float t = s.t[i];
                float across = layer.from + (layer.to - layer.from) * (cell + 0.5f) / layer.cells + layer.drift * t * 0.25f;
                float stepped = (float) Math.floor((1f - t) * layer.steps) / layer.steps;
                float alpha = stepped * opacity * layer.opacity * fade(layer, t);
                QUADS.square(s, i, across * width, layer.size, jitter(layer, s.id[i], seconds),
                        withAlpha(color(layer, t, trailColor, seconds, 0f), alpha));
            }
        }
    }

    /** Sparks: {@code count} short streaks scattered over the trail, flying outwards with {@code drift} as they age. */
    private static void sparks(TrailProfile.Layer layer, Samples s, int trailColor, float width, float opacity, long now) {
        float seconds = now / 1e9f;
        int count = TrailConfig.INSTANCE.lowDetail ? Math.max(1, layer.count / 2) : layer.count;
        for (int n = 0; n < count; n++) {
            if (hash(n, s.id[0] / 8) > layer.density * 1.5f) continue;
            int i = Math.min(s.count - 2, (int) (hash(n, 3) * (s.count - 1)));
            float t = s.t[i];
            float across = layer.from + (layer.to - layer.from) * hash(n, 5) - layer.drift * t * 0.2f;
            float alpha = opacity * layer.opacity * fade(layer, t) * flicker(layer, n, seconds);
            int argb = withAlpha(color(layer, t, trailColor, seconds, 0f), alpha);
            QUADS.streak(s, i, across * width, layer.size * 0.5f, argb);
        }
    }

    // ---- particles ----

    private static void drawIdle(PoseStack poseStack, SubmitNodeCollector collector, IdleParticles p, int trailColor,
                                 double ox, double oy, double oz, long now) {
        TrailProfile profile = p.profile;
        RenderType type = TrailRenderTypes.current();
        if (profile == null || type == null) return;
        QUADS.clear();
        for (int k = 0; k < IdleParticles.CAPACITY; k++) {
            if (p.birth[k] == 0L) continue;
            int e = p.emitter[k];
            TrailProfile.Layer layer = e < profile.idle.length ? profile.idle[e] : e - profile.idle.length < profile.draw.length
                    ? profile.draw[e - profile.idle.length] : null;
            if (layer == null) continue;
            double cx = (p.baseX + p.tipX) * 0.5, cy = (p.baseY + p.tipY) * 0.5, cz = (p.baseZ + p.tipZ) * 0.5;
            particle(layer, p.x[k] - ox, p.y[k] - oy, p.z[k] - oz, cx - ox, cy - oy, cz - oz, p.birth[k], p.seed[k],
                    trailColor, now, p.space == TrailSpace.FIRST_PERSON);
        }
        QUADS.submit(poseStack, collector, type);
    }

    /** The impact ring: every live slot, drawn by the hit or crit emitter that spawned it. */
    private static void drawImpacts(PoseStack poseStack, SubmitNodeCollector collector, double ox, double oy, double oz, long now) {
        TrailProfile profile = ImpactEffects.profile;
        RenderType type = TrailRenderTypes.current();
        if (profile == null || type == null) return;
        QUADS.clear();
        for (int k = 0; k < ImpactEffects.CAPACITY; k++) {
            if (ImpactEffects.BIRTH[k] == 0L) continue;
            TrailProfile.Layer[] emitters = ImpactEffects.CRIT[k] ? profile.crit : profile.hit;
            if (ImpactEffects.EMITTER[k] >= emitters.length) continue;
            double x = ImpactEffects.X[k] - ox, y = ImpactEffects.Y[k] - oy, z = ImpactEffects.Z[k] - oz;
            particle(emitters[ImpactEffects.EMITTER[k]], x, y, z, x, y, z, ImpactEffects.BIRTH[k], ImpactEffects.SEED[k],
                    profile.keyColor >= 0 ? profile.keyColor : TrailManager.local().trail.color(), now, false);
        }
        QUADS.submit(poseStack, collector, type);
    }

    /**
     * One emitter particle for as long as it lives: it moves by its {@code motion} (and {@code gravity}) from where
     * it was spawned, grows by {@code grow}, steps through {@code frames} at {@code frameRate}, pulses, ripples,
     * and fades over its {@code life} along the layer's gradient; {@code closeToCentre} pulls it towards
     * {@code (cx, cy, cz)}; {@code linger} holds it at full alpha until half its life. Stars and petals add a
     * crossing quad.
     */
    private static void particle(TrailProfile.Layer layer, double x, double y, double z, double cx, double cy, double cz,
                                 long birth, long seed, int trailColor, long now, boolean viewSpace) {
        float age = (now - birth) / 1e9f / layer.life;
        if (age < 0f || age >= 1f) return;
        float seconds = now / 1e9f;
        float dx = hash(seed, 1) * 2f - 1f, dy = hash(seed, 2) * 2f - 1f, dz = hash(seed, 3) * 2f - 1f;
        float speed = 0.35f * layer.life;
        float mx = 0f, my = 0f, mz = 0f;
        switch (layer.motion) {
            case OUT, BURST -> {
                float reach = layer.motion == TrailProfile.Motion.BURST ? speed * 1.6f : speed;
                mx = dx * reach * age;
                my = dy * reach * age;
                mz = dz * reach * age;
            }
            case RISE -> my = speed * age;
            case FALL -> my = -speed * age;
            case FLUTTER -> {
                mx = (float) Math.sin((age + hash(seed, 4)) * 12f) * 0.05f;
                my = -speed * 0.4f * age;
            }
            case HANG, GLINT -> { }
        }
        my -= layer.gravity * age * age * 0.5f;
        if (layer.closeToCentre) {
            x += (cx - x) * age * 0.5;
            y += (cy - y) * age * 0.5;
            z += (cz - z) * age * 0.5;
        }
        float size = layer.size * (1f + layer.grow * age);
        if (layer.frames > 1) {
            int frame = (int) (age * layer.life * layer.frameRate) % layer.frames;
            size *= 1f - 0.5f * frame / layer.frames;
        }
        if (layer.ripple > 0f) {
            size *= 1f + layer.ripple * (float) Math.sin((age * layer.rippleWaves + seconds * layer.rippleSpeed) * Math.PI * 2);
        }
        float alpha = layer.linger && age < 0.5f ? 1f : 1f - age;
        if (layer.pulse > 0f && !TrailConfig.INSTANCE.reducedFlash) {
            alpha *= 0.6f + 0.4f * (float) Math.sin(seconds * layer.pulse * Math.PI * 2 + hash(seed, 5) * 6f);
        }
        if (layer.motion == TrailProfile.Motion.GLINT && !TrailConfig.INSTANCE.reducedFlash) {
            alpha *= 1f - (float) Math.abs(age * 2f - 1f);
        }
        alpha *= layer.opacity * TrailConfig.INSTANCE.look.opacity;
        int argb = withAlpha(color(layer, age, trailColor, seconds, 0f), alpha);
        float px = (float) x + mx + jitter(layer, (int) seed, seconds), py = (float) y + my, pz = (float) z + mz;
        QUADS.billboard(px, py, pz, size, 0f, argb, viewSpace);
        if (layer.star || layer.petal) {
            QUADS.billboard(px, py, pz, size * (layer.petal ? 0.5f : 1f), (float) Math.PI / 4f, argb, viewSpace);
        }
    }

    // ---- shape, alpha and colour ----

    /** How much of the layer's span is covered at age {@code t}, by its shape. */
    private static float shapeWidth(TrailProfile.Layer layer, float t) {
        return switch (layer.shape) {
            case TAPER -> (float) Math.pow(1f - t, layer.taperPower);
            case CRESCENT -> t < layer.peak ? t / layer.peak : (float) Math.pow((1f - t) / (1f - layer.peak), layer.taperPower);
            case BAND -> 1f;
            case WEDGE -> t < layer.cut ? 1f : (float) Math.pow(Math.max(0f, (1f - t) / Math.max(0.001f, 1f - layer.cut)), layer.taperPower);
            case GROW -> (float) Math.pow(t, layer.taperPower);
        };
    }

    /** The alpha ramp across the layer, from {@code alphaFrom} at its {@code from} edge to {@code alphaTo} at {@code to}. */
    private static float acrossAlpha(TrailProfile.Layer layer, float across) {
        float span = Math.max(0.0001f, layer.to - layer.from);
        float d = Math.clamp((across - layer.from) / span, 0f, 1f);
        return layer.alphaFrom + (layer.alphaTo - layer.alphaFrom) * d;
    }

    /** The fade along the trail: the look's curve (or the layer's own), floored at the look's minimum opacity. */
    private static float fade(TrailProfile.Layer layer, float t) {
        TrailLook look = TrailConfig.INSTANCE.look;
        float power = look.fadeCurve.power < 0f ? layer.fadePower : look.fadeCurve.power;
        float fade = (float) Math.pow(Math.max(0f, 1f - t), power);
        return look.minOpacity + (1f - look.minOpacity) * fade;
    }

    private static float alongAlpha(TrailProfile.Layer layer, float t, int sample, float seconds) {
        float alpha = fade(layer, t) * flicker(layer, sample, seconds);
        return layer.headFade && t < HEAD_FADE ? alpha * t / HEAD_FADE : alpha;
    }

    /** Random dimming by {@code flicker}, changing {@code jitterRate} times a second; off with reduced flashing. */
    private static float flicker(TrailProfile.Layer layer, int salt, float seconds) {
        if (layer.flicker <= 0f || TrailConfig.INSTANCE.reducedFlash) return 1f;
        return 1f - layer.flicker * hash(salt, (int) (seconds * layer.jitterRate) + layer.jitterSeed);
    }

    private static float jitter(TrailProfile.Layer layer, int salt, float seconds) {
        if (layer.jitter <= 0f) return 0f;
        return (hash(salt, (int) (seconds * layer.jitterRate) + layer.jitterSeed) - 0.5f) * layer.jitter * 0.2f;
    }

    /**
     * The layer's colour at {@code t}: its gradient stops (each the trail's colour or its own, hue-shifted,
     * brightened and whitened) in {@code colorSteps} bands, then the layer's rainbow, brightness and whiten.
     */
    private static int color(TrailProfile.Layer layer, float t, int trailColor, float seconds, float extraWhiten) {
        float at = layer.colorSteps > 0 ? (float) Math.floor(t * layer.colorSteps) / layer.colorSteps : t;
        int n = layer.stopAt.length;
        int k = 0;
        while (k + 1 < n && layer.stopAt[k + 1] <= at) k++;
        int rgb = stop(layer, k, trailColor);
        if (k + 1 < n && at > layer.stopAt[k]) {
            float span = Math.max(0.0001f, layer.stopAt[k + 1] - layer.stopAt[k]);
            rgb = mix(rgb, stop(layer, k + 1, trailColor), Math.clamp((at - layer.stopAt[k]) / span, 0f, 1f));
        }
        if (layer.rainbow > 0f) {
            rgb = shiftHue(rgb, 360f * (layer.rainbow * at + layer.rainbowSpeed * seconds));
        }
        return whiten(brighten(rgb, layer.brightness), Math.min(1f, layer.whiten + extraWhiten));
    }

    private static int stop(TrailProfile.Layer layer, int k, int trailColor) {
        int rgb = layer.stopColor[k] == TrailProfile.TRAIL_COLOR ? trailColor : layer.stopColor[k];
        if (layer.stopHue[k] != 0f) rgb = shiftHue(rgb, layer.stopHue[k]);
        return whiten(brighten(rgb, layer.stopBrightness[k]), layer.stopWhiten[k]);
    }

    private static int brighten(int rgb, float factor) {
        int r = Math.min(255, Math.round((rgb >> 16 & 0xFF) * factor));
        int g = Math.min(255, Math.round((rgb >> 8 & 0xFF) * factor));
        int b = Math.min(255, Math.round((rgb & 0xFF) * factor));
        return r << 16 | g << 8 | b;
    }

    private static int whiten(int rgb, float amount) {
        return amount <= 0f ? rgb & 0xFFFFFF : mix(rgb, 0xFFFFFF, amount);
    }

    private static int mix(int a, int b, float t) {
        int r = Math.round((a >> 16 & 0xFF) + ((b >> 16 & 0xFF) - (a >> 16 & 0xFF)) * t);
        int g = Math.round((a >> 8 & 0xFF) + ((b >> 8 & 0xFF) - (a >> 8 & 0xFF)) * t);
        int bl = Math.round((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
        return r << 16 | g << 8 | bl;
    }

    /** Rotates the colour's hue by {@code degrees}. */
    private static int shiftHue(int rgb, float degrees) {
        float r = (rgb >> 16 & 0xFF) / 255f, g = (rgb >> 8 & 0xFF) / 255f, b = (rgb & 0xFF) / 255f;
        float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b)), delta = max - min;
        if (delta <= 0f) return rgb & 0xFFFFFF;
        float h = max == r ? ((g - b) / delta) % 6f : max == g ? (b - r) / delta + 2f : (r - g) / delta + 4f;
        h = ((h * 60f + degrees) % 360f + 360f) % 360f / 60f;
        float c = delta, x = c * (1f - Math.abs(h % 2f - 1f));
        float[] out = switch ((int) h) {
            case 0 -> new float[] {c, x, 0};
            case 1 -> new float[] {x, c, 0};
            case 2 -> new float[] {0, c, x};
            case 3 -> new float[] {0, x, c};
            case 4 -> new float[] {x, 0, c};
            default -> new float[] {c, 0, x};
        };
        return Math.round((out[0] + min) * 255f) << 16 | Math.round((out[1] + min) * 255f) << 8 | Math.round((out[2] + min) * 255f);
    }

    private static int withAlpha(int rgb, float alpha) {
        return Math.round(Math.clamp(alpha, 0f, 1f) * 255f) << 24 | rgb & 0xFFFFFF;
    }

    /** A stable pseudo-random value in [0, 1) for two ints (or a seed and an int). */
    private static float hash(long a, int b) {
        long h = a * 0x9E3779B97F4A7C15L + b * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        return (h >>> 40) / (float) (1L << 24);
    }

    /** The trail's samples for one frame, newest first, relative to the drawing origin, with their ages. */
    private static final class Samples {
        int count;
        float[] tipX = new float[Trail.CAPACITY], tipY = new float[Trail.CAPACITY], tipZ = new float[Trail.CAPACITY];
        float[] baseX = new float[Trail.CAPACITY], baseY = new float[Trail.CAPACITY], baseZ = new float[Trail.CAPACITY];
        float[] t = new float[Trail.CAPACITY];
        /** A per-sample id that stays with the sample as the trail grows (its time), for stable randomness. */
        int[] id = new int[Trail.CAPACITY];

        private static final Samples FRAME = new Samples();

        static Samples of(Trail trail, int stride, long now, long lifetime, double ox, double oy, double oz) {
            Samples s = FRAME;
            s.count = 0;
            for (int i = 0; i < trail.size(); i += stride) {
                s.add(trail.get(i), now, lifetime, ox, oy, oz);
                if (i + stride >= trail.size() && i != trail.size() - 1) s.add(trail.get(trail.size() - 1), now, lifetime, ox, oy, oz);
            }
            return s;
        }

        private void add(TrailPoint p, long now, long lifetime, double ox, double oy, double oz) {
            tipX[count] = (float) (p.tipX - ox);
            tipY[count] = (float) (p.tipY - oy);
            tipZ[count] = (float) (p.tipZ - oz);
            baseX[count] = (float) (p.baseX - ox);
            baseY[count] = (float) (p.baseY - oy);
            baseZ[count] = (float) (p.baseZ - oz);
            t[count] = Math.clamp((now - p.timeNanos) / (float) lifetime, 0f, 1f);
            id[count] = (int) (p.timeNanos / 1_000_000L);
            count++;
        }
    }

    /** Quads for one render type, replayed into the collector's vertex consumer. */
    private static final class Quads {
        private float[] data = new float[1024];
        private int size;

        void clear() {
            size = 0;
        }

        private void put(float x, float y, float z, float u, float v, int argb) {
            if (size + 6 > data.length) data = Arrays.copyOf(data, data.length * 2);
            data[size++] = x;
            data[size++] = y;
            data[size++] = z;
            data[size++] = u;
            data[size++] = v;
            data[size++] = Float.intBitsToFloat(argb);
        }

        /** A point {@code across} of the way from the sample's tip towards its base. */
        void vertex(Samples s, int i, float across, float u, float v, int argb) {
            put(s.tipX[i] + (s.baseX[i] - s.tipX[i]) * across, s.tipY[i] + (s.baseY[i] - s.tipY[i]) * across,
                    s.tipZ[i] + (s.baseZ[i] - s.tipZ[i]) * across, u, v, argb);
        }

        /** A square of side {@code size} in the trail's surface, centred {@code across} along the blade. */
        void square(Samples s, int i, float across, float size, float shift, int argb) {
            int j = i + 1 < s.count ? i + 1 : i - 1;
            float bx = s.baseX[i] - s.tipX[i], by = s.baseY[i] - s.tipY[i], bz = s.baseZ[i] - s.tipZ[i];
            float mx = s.tipX[j] - s.tipX[i], my = s.tipY[j] - s.tipY[i], mz = s.tipZ[j] - s.tipZ[i];
            float bl = len(bx, by, bz), ml = len(mx, my, mz);
            if (bl < 1e-5f || ml < 1e-5f) return;
            float h = size * 0.5f;
            float cx = s.tipX[i] + bx * (across + shift), cy = s.tipY[i] + by * (across + shift), cz = s.tipZ[i] + bz * (across + shift);
            bx *= h / bl; by *= h / bl; bz *= h / bl;
            mx *= h / ml; my *= h / ml; mz *= h / ml;
            put(cx - bx - mx, cy - by - my, cz - bz - mz, 0f, 0f, argb);
            put(cx + bx - mx, cy + by - my, cz + bz - mz, 0f, 1f, argb);
            put(cx + bx + mx, cy + by + my, cz + bz + mz, 1f, 1f, argb);
            put(cx - bx + mx, cy - by + my, cz - bz + mz, 1f, 0f, argb);
        }

        /** A streak from sample {@code i} to {@code i + 1}, {@code half} wide either side, at {@code across}. */
        void streak(Samples s, int i, float across, float half, int argb) {
            float bx = s.baseX[i] - s.tipX[i], by = s.baseY[i] - s.tipY[i], bz = s.baseZ[i] - s.tipZ[i];
            float bl = len(bx, by, bz);
            if (bl < 1e-5f) return;
            bx *= half / bl; by *= half / bl; bz *= half / bl;
            float x0 = s.tipX[i] + (s.baseX[i] - s.tipX[i]) * across, y0 = s.tipY[i] + (s.baseY[i] - s.tipY[i]) * across;
            float z0 = s.tipZ[i] + (s.baseZ[i] - s.tipZ[i]) * across;
            float x1 = s.tipX[i + 1] + (s.baseX[i + 1] - s.tipX[i + 1]) * across, y1 = s.tipY[i + 1] + (s.baseY[i + 1] - s.tipY[i + 1]) * across;
            float z1 = s.tipZ[i + 1] + (s.baseZ[i + 1] - s.tipZ[i + 1]) * across;
            put(x0 - bx, y0 - by, z0 - bz, 0f, 0f, argb);
            put(x0 + bx, y0 + by, z0 + bz, 0f, 1f, argb);
            put(x1 + bx, y1 + by, z1 + bz, 1f, 1f, argb);
            put(x1 - bx, y1 - by, z1 - bz, 1f, 0f, argb);
        }

        /**
         * A square of side {@code size} facing the viewer (in first-person space the view looks down -z; in world
         * space the camera is the origin), turned by {@code roll}.
         */
        void billboard(float x, float y, float z, float size, float roll, int argb, boolean viewSpace) {
            float rx = 1f, ry = 0f, rz = 0f, ux = 0f, uy = 1f, uz = 0f;
            float dl = len(x, y, z);
            if (!viewSpace && dl > 1e-4f) {
                float dx = x / dl, dy = y / dl, dz = z / dl;
                rx = -dz;
                rz = dx;
                float rl = len(rx, 0f, rz);
                if (rl < 1e-4f) {
                    rx = 1f;
                    rz = 0f;
                    rl = 1f;
                }
                rx /= rl;
                rz /= rl;
                ux = dy * rz;
                uy = dz * rx - dx * rz;
                uz = -dy * rx;
            }
            float cos = (float) Math.cos(roll), sin = (float) Math.sin(roll), h = size * 0.5f;
            float ax = (rx * cos + ux * sin) * h, ay = (ry * cos + uy * sin) * h, az = (rz * cos + uz * sin) * h;
            float bx = (ux * cos - rx * sin) * h, by = (uy * cos - ry * sin) * h, bz = (uz * cos - rz * sin) * h;
            put(x - ax - bx, y - ay - by, z - az - bz, 0f, 0f, argb);
            put(x + ax - bx, y + ay - by, z + az - bz, 1f, 0f, argb);
            put(x + ax + bx, y + ay + by, z + az + bz, 1f, 1f, argb);
            put(x - ax + bx, y - ay + by, z - az + bz, 0f, 1f, argb);
        }

        private static float len(float x, float y, float z) {
            return (float) Math.sqrt(x * x + y * y + z * z);
        }

        /** Submits the quads under {@code type}; returns whether there were any. */
        boolean submit(PoseStack poseStack, SubmitNodeCollector collector, RenderType type) {
            if (size == 0) return false;
            float[] copy = Arrays.copyOf(data, size);
            collector.submitCustomGeometry(poseStack, type, (pose, consumer) -> {
                for (int k = 0; k < copy.length; k += 6) {
                    consumer.addVertex(pose.pose(), copy[k], copy[k + 1], copy[k + 2])
                            .setUv(copy[k + 3], copy[k + 4])
                            .setColor(Float.floatToRawIntBits(copy[k + 5]));
                }
            });
            return true;
        }
    }
}
