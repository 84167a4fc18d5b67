package dev.syviria.config;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import dev.syviria.trail.TrailClock;

import net.minecraft.resources.Identifier;

/**
 * Everything that shapes how a trail looks: length, width, opacity, fade, blending and color.
 * This object is both the active look of {@link TrailConfig} and one entry of
 * {@link TrailConfig#savedLooks}; the config-level settings (master switch, item lists, recent
 * colors) are not part of a look.
 */
public final class TrailLook {

    /**
     * Used only for copy(); the file format comes from TrailConfig's Gson.
     */
    private static final Gson GSON = new Gson();

    /** Trail length bounds for the length slider and clamp. */
    public static final int MIN_LENGTH = 4;
    /**
     * In ticks: 4 to 30, which is 0.2 s to 1.5 s at 50 ms per tick.
     */
    public static final int MAX_LENGTH = 30;

    /** Fallback profile id for empty or invalid ids. */
    public static final String DEFAULT_PROFILE = "syviria:classic";

    /** Fallback custom color for bad stored colors. */
    public static final int DEFAULT_COLOR = 0xFFFFFF;

    /** The source color mode: automatic, or {@link #customColor}. */
    public enum ColorMode { AUTO, CUSTOM }

    /** How the trail is composited onto the scene. {@code GLOW} is read as {@link #ADDITIVE}. */
    public enum BlendMode {
        /**
         * Old files may say "GLOW". Files are always written back as "ADDITIVE".
         */
        @SerializedName(value = "ADDITIVE", alternate = "GLOW") ADDITIVE,
        TRANSLUCENT,
        SOLID
    }

    /** The fade curve power; {@link #PROFILE} leaves the curve to the trail profile. */
    public enum FadeCurve {
        /**
         * The negative power is a sentinel, so check for it before using power as an exponent.
         */
        PROFILE(-1f),
        SLOW(0.5f),
        LINEAR(1f),
        FAST(3f);

        /** The fade power; negative = profile decides. */
        public final float power;

        FadeCurve(float power) { this.power = power; }
    }

    // ──────────────────────────── fields ────────────────────────────

    /** The trail profile id. */
    public String profile = DEFAULT_PROFILE;

    /** How long the trail is kept, as a count of ticks (50 ms each). */
    public int trailLength = 10;

    /** Trail width. */
    public float trailWidth = 0.7f;

    /** Global trail opacity in {@code [0,1]}. */
    public float opacity = 0.8f;

    /** Minimum opacity in {@code [0,1]}. */
    public float minOpacity = 0f;

    /** Fade curve; {@link FadeCurve#PROFILE} uses the profile's own curve. */
    public FadeCurve fadeCurve = FadeCurve.PROFILE;

    /** Compositing mode; see {@link BlendMode}. */
    public BlendMode blendMode = BlendMode.ADDITIVE;

    /** Brightness of the trail core in {@code [0,1]}. */
    public float coreBrightness = 0f;

    /** Idle effect strength in {@code [0, MAX_IDLE_STRENGTH]}. */
    public float idleStrength = 1f;

    /** Who supplies the trail color. */
    public ColorMode colorMode = ColorMode.AUTO;

    /** The {@link ColorMode#CUSTOM} color as {@code #RRGGBB}. */
    public String customColor = TrailConfig.hex(DEFAULT_COLOR);

    /** Cached packed RGB of {@link #customColor}; not serialized. */
    private transient int customColorRgb = DEFAULT_COLOR;

    /** Upper bound for {@link #idleStrength}. */
    public static final float MAX_IDLE_STRENGTH = 2f;

    /** Whether a custom color is in use whose brightest channel is below {@code 0x33}. */
    public boolean darkCustomColor() {
        // Reads the cache, which is current only after validate() or setCustomColor(). 0x202020
        // (max 0x20) counts as dark; 0x330000 does not.
        int rgb = customColorRgb;
        return colorMode == ColorMode.CUSTOM
                && Math.max(rgb >> 16 & 0xFF, Math.max(rgb >> 8 & 0xFF, rgb & 0xFF)) < 0x33;
    }

    /** A fully default, validated look. */
    public static TrailLook defaults() {
        TrailLook look = new TrailLook();
        look.validate();
        return look;
    }

    /** A deep, validated copy. */
    public TrailLook copy() {
        // customColorRgb is transient and does not survive the round trip; validate() re-derives
        // it from customColor.
        var copy = GSON.fromJson(GSON.toJsonTree(this), TrailLook.class);
        copy.validate();
        return copy;
    }

    /** The trail lifetime in nanoseconds: {@link #trailLength} ticks of 50 ms. */
    public long lifetimeNanos() {
        return trailLength * TrailClock.NANOS_PER_TICK;
    }

    /** The custom color as packed {@code 0xRRGGBB}. */
    public int customColorRgb() {
        return customColorRgb;
    }

    /**
     * Sets a packed {@code 0xRRGGBB} custom color, writing through to both {@link #customColor}
     * (the persisted form) and the cached RGB.
     */
    public void setCustomColor(int rgb) {
        // Both fields drop alpha so they stay in agreement: 0xFF336699 gives 0x336699 and
        // "#336699".
        customColorRgb = rgb & 0xFFFFFF;
        customColor = TrailConfig.hex(rgb);
    }

    /**
     * Clamps every field into range; invalid values fall back to defaults (finite out-of-range
     * values clamp, non-finite ones reset), and the cached color RGB is re-derived from
     * {@link #customColor}.
     */
    public void validate() {
        trailLength = Math.clamp(trailLength, MIN_LENGTH, MAX_LENGTH);
        // NaN becomes 0.7; 5 becomes 1.
        trailWidth = clampOr(trailWidth, 0.1f, 1f, 0.7f);
        opacity = clampOr(opacity, 0f, 1f, 0.8f);
        minOpacity = clampOr(minOpacity, 0f, 1f, 0f);
        coreBrightness = clampOr(coreBrightness, 0f, 1f, 0f);
        idleStrength = clampOr(idleStrength, 0f, MAX_IDLE_STRENGTH, 1f);

        if (colorMode == null) colorMode = ColorMode.AUTO;
        if (blendMode == null) blendMode = BlendMode.ADDITIVE;
        if (fadeCurve == null) fadeCurve = FadeCurve.PROFILE;

        // Translate old profile ids.
        profile = LegacyMigration.profileId(profile);

        // The id is trimmed before parsing, and the trimmed form is what gets stored.
        if (profile == null || Identifier.tryParse(profile.trim()) == null) {
            profile = DEFAULT_PROFILE;
        } else {
            profile = profile.trim();
        }

        // A bad string becomes white, and customColor is rewritten in normalized form.
        Integer rgb = TrailConfig.parseColor(customColor);
        setCustomColor(rgb == null ? DEFAULT_COLOR : rgb);
    }

    /** Returns {@code value} clamped into {@code [min,max]}, or {@code fallback} when non-finite. */
    private static float clampOr(float value, float min, float max, float fallback) {
        return Float.isFinite(value) ? Math.clamp(value, min, max) : fallback;
    }
}
