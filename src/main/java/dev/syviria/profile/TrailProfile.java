package dev.syviria.profile;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.syviria.config.LegacyMigration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/**
 * A trail's look, as data: an ordered stack of <b>layers</b>. Each layer covers one slice of the curve
 * ({@code from}..{@code to}), and its <i>type</i> decides how it is drawn - ribbon, glow, pixels or sparks.
 * A profile can also carry idle emitters and emitters for the hit, crit and draw moments.
 *
 * <p>Authored as JSON under any namespace's {@code syviria_profiles/} (the old {@code vividtrail_profiles/}
 * directory is still read).
 */
public final class TrailProfile {
    /** Max emitters per moment (hit, crit, draw) - beyond this the rest are ignored. */
    public static final int MAX_BURSTS = 4;
    /** Max idle emitters a profile may have. */
    public static final int MAX_IDLE = 4;
    /** Max gradient stops per layer. */
    public static final int MAX_STOPS = 6;
    /** Max layers a profile may stack - beyond this the rest are ignored. */
    public static final int MAX_LAYERS = 8;
    /** Sentinel colour: use the trail's own colour. */
    public static final int TRAIL_COLOR = -1;
    /** Cap on the rows generated for a glow layer. */
    public static final int MAX_GLOW_ROWS = 12;

    /** What a layer paints. */
    public enum LayerType {
        RIBBON,
        GLOW,
        PIXELS,
        SPARKS
    }

    /** How a layer's width changes along it. */
    public enum Shape {
        TAPER,
        CRESCENT,
        BAND,
        WEDGE,
        GROW
    }

    /** An emitter's motion. */
    public enum Motion {
        OUT,
        RISE,
        FALL,
        HANG,
        GLINT,
        FLUTTER,
        BURST
    }

    /**
     * One layer, parsed from JSON. Each type reads its own subset of the fields, but every field is parsed
     * with a default and clamped to its range.
     */
    public static final class Layer {
        // ---- range: the slice of the curve this layer covers ----
        public final LayerType type;
        public final float from, to;
        public final float alphaFrom, alphaTo;
        /** Layer-wide opacity multiplier. */
        public final float opacity;

        // ---- ribbon ----
        public final float brightness, whiten, fadePower, taperPower;
        public final boolean headFade;
        public final Shape shape;
        public final float rainbow, rainbowSpeed;
        public final int colorSteps;
        public final float flicker;
        public final boolean chips;

        // ---- emitter ----
        public final Motion motion;
        public final float grow;
        public final int frames;
        public final float frameRate;
        public final boolean closeToCentre, linger, star, petal;
        public final float ripple, rippleWaves, rippleSpeed;
        public final float jitter, jitterRate;
        public final int jitterSeed;
        public final int count;
        public final float gravity;
        public final float rate, life;
        public final float pulse;
        /** `gradient` - the stops, sorted by position. */
        public final float[] stopAt, stopBrightness, stopWhiten, stopHue;
        public final int[] stopColor;

        public final float peak, cut;
        // `texture` - optional; its render types are resolved once when the profile is loaded.
        public final @Nullable Identifier texture;
        public final float textureRepeat, textureScroll;
        public @Nullable RenderType texturedAdditive, texturedTranslucent;

        public final int cells, steps, perSample;
        public final float size, drift, density;

        // ---- glow ----
        public final float core, halo, glow, body, bodyPower, coreWhiten;
        /** A glow layer's row positions with their baked alpha and whiten; empty for other layer types. */
        public final float[] rowAcross, rowAlpha, rowWhiten;

        private Layer(JsonObject json) {
            // An unknown type name makes valueOf throw, and parse then skips this whole layer with
            // a warning.
            type = LayerType.valueOf(string(json, "type", "ribbon").toUpperCase(Locale.ROOT));
            from = clamp(number(json, "from", 0f), 0f, 1f);
            // The lower bound is from, so to is never below from; a zero-width layer is possible,
            // which is why spans below use a 0.001 floor.
            to = clamp(number(json, "to", 1f), from, 1f);
            alphaFrom = clamp(number(json, "alphaFrom", 1f), 0f, 1f);
            // Ribbons fade out to 0 at their far end by default, while every other type keeps full
            // alpha unless told otherwise.
            alphaTo = clamp(number(json, "alphaTo", type == LayerType.RIBBON ? 0f : 1f), 0f, 1f);
            opacity = clamp(number(json, "opacity", 1f), 0f, 1f);
            brightness = clamp(number(json, "brightness", 1f), 0f, 4f);
            whiten = clamp(number(json, "whiten", 0f), 0f, 1f);
            fadePower = clamp(number(json, "fadePower", 2f), 0f, 8f);
            taperPower = clamp(number(json, "taperPower", 1f), 0f, 8f);
            headFade = !json.has("headFade") || json.get("headFade").getAsBoolean();
            shape = Shape.valueOf(string(json, "shape", "taper").toUpperCase(Locale.ROOT));
            rainbow = clamp(number(json, "rainbow", 0f), 0f, 8f);
            rainbowSpeed = clamp(number(json, "rainbowSpeed", 0f), -8f, 8f);
            // The cast truncates after clamping, so 2.7 steps becomes 2.
            colorSteps = (int) clamp(number(json, "colorSteps", 0f), 0f, 16f);
            flicker = clamp(number(json, "flicker", 0f), 0f, 1f);
            chips = json.has("chips") && json.get("chips").getAsBoolean();

            motion = Motion.valueOf(string(json, "motion", "out").toUpperCase(Locale.ROOT));
            grow = clamp(number(json, "grow", 0f), 0f, 4f);
            frames = (int) clamp(number(json, "frames", 1f), 1f, 8f);
            frameRate = clamp(number(json, "frameRate", 8f), 0f, 30f);
            closeToCentre = json.has("closeToCentre") && json.get("closeToCentre").getAsBoolean();
            linger = json.has("linger") && json.get("linger").getAsBoolean();
            star = json.has("star") && json.get("star").getAsBoolean();
            petal = json.has("petal") && json.get("petal").getAsBoolean();
            ripple = clamp(number(json, "ripple", 0f), 0f, 0.5f);
            rippleWaves = clamp(number(json, "rippleWaves", 3f), 0.1f, 16f);
            rippleSpeed = clamp(number(json, "rippleSpeed", 1f), -8f, 8f);
            jitter = clamp(number(json, "jitter", 0f), 0f, 0.5f);
            jitterRate = clamp(number(json, "jitterRate", 15f), 0f, 60f);
            // Not clamped: any finite number is accepted, and the float-to-int cast saturates
            // out-of-range values at the int limits.
            jitterSeed = (int) number(json, "jitterSeed", 0f);
            count = (int) clamp(number(json, "count", 8f), 1f, 32f);
            gravity = clamp(number(json, "gravity", 0f), -4f, 4f);
            rate = clamp(number(json, "rate", 2f), 0f, 20f);
            life = clamp(number(json, "life", 1f), 0.1f, 5f);
            pulse = clamp(number(json, "pulse", 0f), 0f, 10f);
            // `gradient` - at most six stops, sorted by `at`. Always at least one (a default stop), so
            // the stop arrays are never empty.
            List<JsonObject> stops = new ArrayList<>();
            // A gradient that is missing or not an array is ignored without a warning and falls
            // through to the default stop.
            if (json.get("gradient") instanceof JsonArray array) {
                for (var stop : array) {
                    // The cap keeps the first six stops in authored order before sorting, so a
                    // seventh stop is dropped whatever its at value.
                    if (stops.size() < MAX_STOPS) stops.add(stop.getAsJsonObject());
                }
                // Sorting uses the raw at values, while the stored ones are clamped; clamping
                // keeps the order, and the stable sort leaves equal positions in authored order.
                stops.sort((a, b) -> Float.compare(number(a, "at", 0f), number(b, "at", 0f)));
            }
            // An empty object reads every default: at 0, brightness 1, whiten 0, no hue shift, the
            // trail's own colour.
            if (stops.isEmpty()) stops.add(new JsonObject());
            int stopCount = stops.size();
            stopAt = new float[stopCount];
            stopBrightness = new float[stopCount];
            stopWhiten = new float[stopCount];
            stopHue = new float[stopCount];
            stopColor = new int[stopCount];
            for (int i = 0; i < stopCount; i++) {
                JsonObject stop = stops.get(i);
                stopAt[i] = clamp(number(stop, "at", 0f), 0f, 1f);
                stopBrightness[i] = clamp(number(stop, "brightness", 1f), 0f, 4f);
                stopWhiten[i] = clamp(number(stop, "whiten", 0f), 0f, 1f);
                stopHue[i] = clamp(number(stop, "hueShift", 0f), -360f, 360f);
                // A bad colour string throws here, so one broken stop rejects the whole layer.
                stopColor[i] = color(string(stop, "color", "trail"));
            }

            peak = clamp(number(json, "peak", 0.3f), 0.05f, 0.95f);
            // Wedges default to cutting at 0.6 of their length; every other shape runs to the end.
            cut = clamp(number(json, "cut", shape == Shape.WEDGE ? 0.6f : 1f), 0.1f, 1f);
            String textureName = string(json, "texture", null);
            texture = textureName == null
                    ? null
                    : LegacyMigration.identifier(Identifier.parse(textureName));
            textureRepeat = clamp(number(json, "textureRepeat", 1f), 0.01f, 64f);
            textureScroll = clamp(number(json, "textureScroll", 0f), -64f, 64f);

            cells = (int) clamp(number(json, "cells", 3f), 1f, 8f);
            steps = (int) clamp(number(json, "steps", 4f), 1f, 16f);
            perSample = (int) clamp(number(json, "perSample", 1f), 1f, 4f);
            size = clamp(number(json, "size", 0.04f), 0.005f, 0.5f);
            drift = clamp(number(json, "drift", 0.5f), 0f, 4f);
            density = clamp(number(json, "density", 0.6f), 0f, 1f);

            core = clamp(number(json, "core", 0.07f), 0.01f, 0.5f);
            halo = clamp(number(json, "halo", 0.20f), 0f, 1f);
            glow = clamp(number(json, "glow", 0.45f), 0f, 1f);
            body = clamp(number(json, "body", 0.30f), 0f, 1f);
            bodyPower = clamp(number(json, "bodyPower", 2.0f), 0.25f, 8f);
            coreWhiten = clamp(number(json, "coreWhiten", 0.6f), 0f, 1f);
            // Only glow layers bake rows, and they do it once at load, so drawing just reads the
            // three arrays.
            if (type == LayerType.GLOW) {
                float[] across = glowRows(from, to, core, halo);
                rowAcross = across;
                rowAlpha = new float[across.length];
                rowWhiten = new float[across.length];
                // Per row: a gaussian core plus halo and body falloff, ramped from alphaFrom to alphaTo
                // across the layer's span.
                float span = Math.max(0.001f, to - from);
                for (int i = 0; i < across.length; i++) {
                    // Halo rows land at negative d, because they sit before from. For example,
                    // with halo 0.2 the outermost halo row has d = -0.2.
                    float d = (across[i] - from) / span; // 0 at `from`, 1 at `to`
                    // At d = 0 this is 1, so the row at from always reaches full alpha before the
                    // ramp.
                    float coreI = (float) Math.exp(-(d / core) * (d / core));
                    // Before `from` the halo falls off squared over its width; after it, exponentially.
                    float glowI;
                    if (d < 0f) {
                        // Worked numbers: halo 0.2 and d = -0.02 give squash 0.9, so glowI = 0.45
                        // x 0.81 = 0.3645; at d = -0.2 squash is 0 and the row is transparent.
                        float squash = halo > 0f ? Math.max(0f, 1f + d / halo) : 0f;
                        glowI = glow * squash * squash;
                    } else {
                        // The 0.05 floor keeps a zero halo from dividing by zero here.
                        glowI = glow * (float) Math.exp(-d / Math.max(0.05f, halo));
                    }
                    float bodyI = d > 0f ? body * (float) Math.pow(Math.max(0f, 1f - d), bodyPower) : 0f;
                    float alpha = Math.min(1f, coreI + glowI + bodyI);
                    // Clamping d means every halo row takes alphaFrom and nothing past to
                    // overshoots alphaTo.
                    rowAlpha[i] = alpha * (alphaFrom + (alphaTo - alphaFrom) * Math.clamp(d, 0f, 1f));
                    // White follows the core, leaving the body and halo their hue.
                    rowWhiten[i] = coreWhiten * coreI;
                }
            } else {
                // One shared empty array serves all three fields, since a zero-length array holds
                // nothing to write.
                rowAcross = rowAlpha = rowWhiten = new float[0];
            }
        }

        /** Row positions for a glow layer: halo rows before {@code from}, {@code from}, core rows, then body rows. */
        private static float[] glowRows(float from, float to, float core, float halo) {
            // Worked example with from 0, to 1, core 0.07 and halo 0.2. Halo rows are -0.2, -0.12,
            // -0.06 and -0.02. Then comes 0, then core rows 0.035, 0.084 and 0.175. Body rows are
            // about 0.464, 0.753 and 1.0, giving 11 rows in all.
            float span = Math.max(0.001f, to - from);
            float[] rows = new float[MAX_GLOW_ROWS];
            int n = 0;
            // Scales run from large to small, so the halo rows come out in ascending order, ending
            // just before from.
            if (halo > 0f) { // halo rows before the front
                for (float scale : new float[] {1.0f, 0.6f, 0.3f, 0.1f}) rows[n++] = from - halo * span * scale;
            }
            rows[n++] = from;
            float last = from;
            for (float scale : new float[] {0.5f, 1.2f, 2.5f}) {
                float t = from + core * span * scale;
                // A core row past to is dropped; last tracks the furthest row kept, so the body
                // rows start from it.
                if (t < to - 0.001f) rows[n++] = last = t;
            }
            float bodyFrom = last;
            for (float beta : new float[] {0.35f, 0.70f, 1.0f}) {
                // A beta of 1.0 puts the final body row exactly on to.
                float t = bodyFrom + (to - bodyFrom) * beta;
                // Only strictly ascending rows are kept, so a core that already reached to adds no
                // body rows. At most 4 + 1 + 3 + 3 = 11 rows are written.
                if (t > last + 0.001f && n < rows.length) rows[n++] = last = t;
            }
            // This trims the buffer to the rows actually written.
            return Arrays.copyOf(rows, n);
        }
    }

    public final Identifier id;
    public final String name;
    /** Scales the trail lifetime (authored as {@code lengthScale}). */
    public final float lifetimeScale;
    /** Scales the trail's width. */
    public final float widthScale;
    public final Layer[] layers;
    /** The category this profile belongs to, lowercased - or null when none is authored. */
    public final @Nullable String category;
    /** Whether the profile must be drawn with translucent blending ({@code "blend": "translucent"}). */
    public final boolean translucentOnly;
    /** Whether the core is drawn with this profile (authored as {@code core}, default true). */
    public final boolean drawCore;
    /** The authored {@code keyColor}; {@link #TRAIL_COLOR} (the default) means the trail's own colour. */
    public final int keyColor;
    /** Extra afterglow the tail holds, as a fraction of the main lifetime (0 = none). */
    public final float linger;
    public final Layer[] idle, hit, crit, draw;

    private TrailProfile(Identifier id, String name, float lifetimeScale, float widthScale,
                         Layer[] layers, @Nullable String category, boolean translucentOnly,
                         boolean drawCore, int keyColor, float linger,
                         Layer[] idle, Layer[] hit, Layer[] crit, Layer[] draw) {
        this.id = id;
        this.name = name;
        this.lifetimeScale = lifetimeScale;
        this.widthScale = widthScale;
        this.layers = layers;
        this.category = category;
        this.translucentOnly = translucentOnly;
        this.drawCore = drawCore;
        this.keyColor = keyColor;
        this.linger = linger;
        this.idle = idle;
        this.hit = hit;
        this.crit = crit;
        this.draw = draw;
    }

    /** Whether any hit, crit or draw emitters are authored. */
    public boolean hasMoments() {
        return hit.length > 0 || crit.length > 0 || draw.length > 0;
    }

    /** The default core: three ribbon layers near the start of the trail, fading in and then out. */
    public static Layer[] coreLayers() {
        return new Layer[] {
                core(0.04f, 0.11f, 0.0f, 1.0f),
                core(0.11f, 0.22f, 1.0f, 1.0f),
                core(0.22f, 0.36f, 1.0f, 0.0f)
        };
    }

    /**
     * Builds a default ribbon through the normal JSON path, so it gets the same defaults and
     * clamps as an authored layer.
     */
    private static Layer core(float from, float to, float alphaFrom, float alphaTo) {
        JsonObject json = new JsonObject();
        json.addProperty("from", from);
        json.addProperty("to", to);
        json.addProperty("alphaFrom", alphaFrom);
        json.addProperty("alphaTo", alphaTo);
        return new Layer(json);
    }

    /**
     * Parses a profile. Invalid layers and emitters are skipped with a warning; returns null, after logging
     * why, when no valid layer is left.
     */
    public static @Nullable TrailProfile parse(Identifier id, JsonObject json, Logger logger) {
        List<Layer> layers = new ArrayList<>();
        if (json.get("layers") instanceof JsonArray array) {
            for (var element : array) {
                // Only valid layers count toward the cap, because a skipped layer never takes a
                // slot; the warning is logged once.
                if (layers.size() == MAX_LAYERS) {
                    logger.warn("Trail profile {}: more than {} layers, the rest are ignored", id, MAX_LAYERS);
                    break;
                }
                try {
                    // A non-object element makes getAsJsonObject throw, which is caught below like
                    // any other invalid layer.
                    layers.add(new Layer(element.getAsJsonObject()));
                } catch (RuntimeException invalid) {
                    logger.warn("Trail profile {}: skipping invalid layer {}: {}", id, element, invalid.toString());
                }
            }
        }
        // Only main layers are required; a profile with no idle or moment emitters is still valid.
        if (layers.isEmpty()) {
            logger.warn("Trail profile {} has no valid layers and is ignored", id);
            return null;
        }
        String name = string(json, "name", id.getPath());
        // Profile-level fields are read outside any try block. A non-numeric value throws out of
        // parse, and the loader then drops the whole file.
        float lifetimeScale = clamp(number(json, "lengthScale", 1f), 0.25f, 3f);
        float widthScale = clamp(number(json, "widthScale", 1f), 0.1f, 2f);
        String category = string(json, "category", null);
        // Any blend other than "translucent", in any case, leaves the profile free to use either
        // blending.
        boolean translucentOnly = "translucent".equalsIgnoreCase(string(json, "blend", "any"));
        boolean drawCore = !json.has("core") || json.get("core").getAsBoolean();
        // `keyColor` accepts the same forms as stop colours (`trail`, `white`, #RRGGBB).
        int keyColor = TRAIL_COLOR;
        String keyColorName = string(json, "keyColor", null);
        if (keyColorName != null) {
            try {
                // Unlike a stop colour, a bad keyColor only warns here and leaves the trail colour
                // in place.
                keyColor = color(keyColorName);
            } catch (RuntimeException invalid) {
                logger.warn("Trail profile {}: ignoring keyColor {}: {}", id, keyColorName, invalid.toString());
            }
        }
        float linger = clamp(number(json, "linger", 0f), 0f, 1f);
        List<Layer> idle = new ArrayList<>();
        if (json.get("idle") instanceof JsonArray array) {
            for (var element : array) {
                if (idle.size() == MAX_IDLE) {
                    logger.warn("Trail profile {}: more than {} idle emitters, the rest are ignored", id, MAX_IDLE);
                    break;
                }
                try {
                    idle.add(new Layer(element.getAsJsonObject()));
                } catch (RuntimeException invalid) {
                    logger.warn("Trail profile {}: skipping invalid idle emitter {}: {}", id, element, invalid.toString());
                }
            }
        }
        Layer[] hit = emitters(id, json, "hit", logger);
        Layer[] crit = emitters(id, json, "crit", logger);
        Layer[] draw = emitters(id, json, "draw", logger);
        return new TrailProfile(id, name, lifetimeScale, widthScale,
                layers.toArray(new Layer[0]), category == null || category.isBlank() ? null : category.toLowerCase(Locale.ROOT),
                translucentOnly, drawCore, keyColor, linger, idle.toArray(new Layer[0]), hit, crit, draw);
    }

    private static Layer[] emitters(Identifier id, JsonObject json, String key, Logger logger) {
        List<Layer> out = new ArrayList<>();
        if (json.get(key) instanceof JsonArray array) {
            for (var element : array) {
                if (out.size() == MAX_BURSTS) {
                    logger.warn("Trail profile {}: more than {} {} emitters, the rest are ignored", id, MAX_BURSTS, key);
                    break;
                }
                try {
                    out.add(new Layer(element.getAsJsonObject()));
                } catch (RuntimeException invalid) {
                    logger.warn("Trail profile {}: skipping invalid {} emitter {}: {}", id, key, element, invalid.toString());
                }
            }
        }
        return out.toArray(new Layer[0]);
    }

    /** A colour is the trail's own, the word white, or #RRGGBB - anything else is a broken file. */
    private static int color(String value) {
        if (value.equalsIgnoreCase("trail")) return TRAIL_COLOR;
        if (value.equalsIgnoreCase("white")) return 0xFFFFFF;
        // Six hex digits parse to an RGB value with no alpha byte, for example #FF8000 gives
        // 0xFF8000. Non-hex text throws NumberFormatException.
        if (value.length() == 7 && value.charAt(0) == '#') return Integer.parseInt(value.substring(1), 16);
        throw new IllegalArgumentException("colour must be trail, white or #RRGGBB: " + value);
    }

    private static float number(JsonObject json, String key, float fallback) {
        var element = json.get(key);
        if (element == null) return fallback;
        // A non-numeric value throws here instead of falling back.
        float value = element.getAsFloat();
        // NaN has to be replaced here because clamp would pass it through: Math.min and Math.max
        // return NaN when either argument is NaN.
        return Float.isFinite(value) ? value : fallback;
    }

    private static @Nullable String string(JsonObject json, String key, @Nullable String fallback) {
        var element = json.get(key);
        // An explicit JSON null is present, not missing, so getAsString is called on it and throws
        // instead of returning the fallback.
        return element == null ? fallback : element.getAsString();
    }

    private static float clamp(float value, float min, float max) {
        // When min is above max the result is min.
        return Math.max(min, Math.min(max, value));
    }
}
