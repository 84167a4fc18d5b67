package dev.syviria.render;

import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

import org.joml.Vector3fc;

/**
 * The butt and end points of an item's blade in model space, measured from the model's
 * quads or vertex extents and cached per quad list or extents array.
 *
 * <p>The measurement projects every point onto the x + y diagonal: the points within
 * {@code END_BAND} of the span's top are averaged into the end, those within it of the
 * bottom into the butt.
 */
public final class BladeGeometry {

    /** Fraction of the butt→end span at which the trail's tip lies. */
    public static final float TIP_FRACTION = 0.974f;
    /** Fraction of the butt→end span at which the trail's base lies. */
    public static final float BASE_FRACTION = 0.205f;

    /** Fraction of the span each end section covers. */
    private static final float END_BAND = 0.04f;
    /** Blades shorter than this are not measured. */
    private static final float MIN_LENGTH = 0.05f;
    /** Diagonal blade across the unit item square, used when no blade could be measured. */
    public static final BladeGeometry FALLBACK =
        new BladeGeometry(0.025f, 0.025f, 0.5f, 0.975f, 0.975f, 0.5f, false);

    /** Cached marker for a model that measured nothing. */
    private static final BladeGeometry NONE = new BladeGeometry(0, 0, 0, 0, 0, 0, false);

    /** Measurements keyed on the identity of the quad list or extents array. */
    private static final Reference2ObjectOpenHashMap<Object, BladeGeometry> CACHE =
        new Reference2ObjectOpenHashMap<>();
    /** The most recent lookup, checked before the cache. */
    private static Object cacheLastKey;
    /**
     * A one-entry front cache: repeated lookups of the same list skip the hash map.
     */
    private static BladeGeometry cacheLastValue;

    public final float buttX;
    public final float buttY;
    public final float buttZ;
    public final float endX;
    public final float endY;
    public final float endZ;
    /** {@code false} for the fallback geometry. */
    public final boolean measured;

    private BladeGeometry(
        float buttX, float buttY, float buttZ, float endX, float endY, float endZ, boolean measured
    ) {
        this.buttX = buttX;
        this.buttY = buttY;
        this.buttZ = buttZ;
        this.endX = endX;
        this.endY = endY;
        this.endZ = endZ;
        this.measured = measured;
    }
    public static BladeGeometry fromExtents(Vector3fc[] vertices) {
        // Empty arrays are neither measured nor cached.
        if (vertices.length == 0) return null;
        // Keys are compared by identity, so an equal but different list or array is measured
        // again.
        if (vertices != cacheLastKey) {
            BladeGeometry v = CACHE.get(vertices);
            if (v == null) {
                // NONE is cached so a model that measured nothing is not measured again on every
                // frame.
                v = orNone(measure(vertices, vertices.length));
                CACHE.put(vertices, v);
            }
            cacheLastKey = vertices;
            cacheLastValue = v;
        }
        // The NONE marker never leaves this class; callers get null.
        return cacheLastValue == NONE ? null : cacheLastValue;
    }

    /** Drops the measurement cache. */
    public static void clearCache() {
        // The map holds every list and array ever measured until this is called; it is the only
        // way entries are removed.
        CACHE.clear();
        cacheLastKey = null;
        cacheLastValue = null;
    }

    private static BladeGeometry orNone(BladeGeometry v) {
        return v == null ? NONE : v;
    }

    /**
     * The blade measured from a layer's quads, in model space. Null when the list is empty
     * or nothing measurable was found.
     */
    public static BladeGeometry fromQuads(List<BakedQuad> quads) {
        // Empty lists are neither measured nor cached.
        if (quads.isEmpty()) return null;
        if (quads != cacheLastKey) {
            BladeGeometry v = CACHE.get(quads);
            if (v == null) {
                v = orNone(measureQuads(quads));
                CACHE.put(quads, v);
            }
            cacheLastKey = quads;
            cacheLastValue = v;
        }
        return cacheLastValue == NONE ? null : cacheLastValue;
    }

    /** Measures the corners of the side quads, or of every quad when there are no side quads. */
    private static BladeGeometry measureQuads(List<BakedQuad> quads) {
        int sides = 0;
        for (BakedQuad quad : quads) {
            if (isSide(quad)) sides++;
        }
        // If any side quads exist, only those are measured, and front and back quads are ignored.
        boolean trySides = sides > 0;
        // Four corners per measured quad; k ends equal to the array length.
        Vector3fc[] pts = new Vector3fc[(trySides ? sides : quads.size()) * 4];
        int k = 0;
        for (BakedQuad quad : quads) {
            if (trySides && !isSide(quad)) continue;
            for (int i = 0; i < 4; i++) {
                pts[k++] = position(quad, i);
            }
        }
        return measure(pts, k);
    }

    /** Quads facing north or south are the item's flat front and back; every other face is a side. */
    private static boolean isSide(BakedQuad quad) {
        Direction face = quad.direction();
        return face != Direction.NORTH && face != Direction.SOUTH;
    }

    /** One corner of a quad. */
    private static Vector3fc position(BakedQuad quad, int corner) {
        return quad.position(corner);
    }

    /**
     * Averages the first {@code n} points in the end sections of their x + y span into a
     * butt/end pair; null when a section is empty or the blade is shorter than
     * {@code MIN_LENGTH}.
     */
    private static BladeGeometry measure(Vector3fc[] v, int n) {
        float pmin = Float.POSITIVE_INFINITY;
        float pmax = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < n; i++) {
            // Points are ranked by x + y, so the blade is taken to run along the diagonal from low
            // x,y to high x,y.
            float p = v[i].x() + v[i].y();
            pmin = Math.min(pmin, p);
            pmax = Math.max(pmax, p);
        }
        // Example: p spanning 0 to 2 gives a band of 0.08, so points with p ≥ 1.92 form the end
        // and points with p ≤ 0.08 form the butt. If every p is equal, the band is 0 and every
        // point falls in both sections. Butt and end then coincide, and the length check returns
        // null.
        float band = (pmax - pmin) * END_BAND;
        float bsx = 0, bsy = 0, bsz = 0, bcount = 0;
        float esx = 0, esy = 0, esz = 0, ecount = 0;
        for (int i = 0; i < n; i++) {
            Vector3fc vertex = v[i];
            float p = vertex.x() + vertex.y();
            if (p >= pmax - band) {
                esx += vertex.x();
                esy += vertex.y();
                esz += vertex.z();
                ecount++;
            }
            if (p <= pmin + band) {
                bsx += vertex.x();
                bsy += vertex.y();
                bsz += vertex.z();
                bcount++;
            }
        }
        // Both sections stay empty only when n is 0. Otherwise the extreme points always fall in
        // them.
        if (ecount == 0 || bcount == 0) return null;
        float buttX = bsx / bcount;
        float buttY = bsy / bcount;
        float buttZ = bsz / bcount;
        float endX = esx / ecount;
        float endY = esy / ecount;
        float endZ = esz / ecount;
        float spanX = endX - buttX;
        float spanY = endY - buttY;
        float spanZ = endZ - buttZ;
        // Squared lengths are compared, avoiding a square root: the threshold is 0.0025.
        if (spanX * spanX + spanY * spanY + spanZ * spanZ < MIN_LENGTH * MIN_LENGTH) return null;
        return new BladeGeometry(buttX, buttY, buttZ, endX, endY, endZ, true);
    }

    @Override
    public String toString() {
        // Locale.ROOT keeps '.' as the decimal separator whatever the default locale is.
        return String.format(Locale.ROOT, "butt(%.3f, %.3f, %.3f) end(%.3f, %.3f, %.3f)%s",
            buttX, buttY, buttZ, endX, endY, endZ, measured ? "" : " [fallback]");
    }
}
