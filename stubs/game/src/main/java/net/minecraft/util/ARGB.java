// Stand-in for Minecraft's ARGB colour helpers.
package net.minecraft.util;

/**
 * Packs and unpacks 8-bit channels; srgbLerp rounds each channel, where the game floors.
 */
public final class ARGB {
    private ARGB() {
    }

    public static int alpha(int argb) { return argb >>> 24; }
    public static int red(int argb) { return argb >> 16 & 0xFF; }
    public static int green(int argb) { return argb >> 8 & 0xFF; }
    public static int blue(int argb) { return argb & 0xFF; }

    public static int color(int alpha, int red, int green, int blue) {
        return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
    }

    /** Mixes two colours channel by channel in sRGB, alpha included. */
    public static int srgbLerp(float t, int a, int b) {
        return color(lerp(t, alpha(a), alpha(b)), lerp(t, red(a), red(b)), lerp(t, green(a), green(b)), lerp(t, blue(a), blue(b)));
    }

    private static int lerp(float t, int a, int b) {
        return Math.round(a + (b - a) * t);
    }
}
