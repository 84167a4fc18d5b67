package dev.syviria.render;

import dev.syviria.config.TrailConfig;
import dev.syviria.profile.TrailProfile;
import dev.syviria.trail.TrailClock;

import java.util.Arrays;

import org.jspecify.annotations.Nullable;

/**
 * Fixed-capacity ring of impact particle slots, stored as parallel primitive arrays.
 * {@link #BIRTH} doubles as the occupancy test: a zero birth is an empty slot. The ring is
 * emptied when the profile changes.
 */
public final class ImpactEffects {

    /** Number of slots; the oldest slots are overwritten first. */
    static final int CAPACITY = 192;

    /**
     * Parallel arrays, indexed by slot.
     */
    static final double[] X = new double[CAPACITY];
    static final double[] Y = new double[CAPACITY];
    static final double[] Z = new double[CAPACITY];
    static final long[] BIRTH = new long[CAPACITY];
    static final boolean[] CRIT = new boolean[CAPACITY];
    /** Index of the emitter layer that spawned the slot. */
    static final byte[] EMITTER = new byte[CAPACITY];
    /** Per-slot randomness, fixed at spawn so a slot rebuilds identically every frame. */
    static final long[] SEED = new long[CAPACITY];

    /**
     * next is the slot written next; lastBirth feeds active().
     */
    private static int next;
    private static long lastBirth;
    private static long counter;

    /** The profile the ring's slots belong to; a different one empties the ring. */
    static @Nullable TrailProfile profile;

    private ImpactEffects() {}

    public static void burst(TrailProfile style, boolean crit, double x, double y, double z) {
        TrailProfile.Layer[] emitters = crit ? style.crit : style.hit;
        // An empty emitter list returns before the profile check, so the ring is kept.
        if (emitters.length == 0) return;
        if (profile != style) {
            // Zeroing BIRTH empties every slot; the other arrays keep stale values until
            // overwritten.
            Arrays.fill(BIRTH, 0L);
            profile = style;
        }
        long now = TrailClock.now();
        // Low detail halves each emitter's count, keeping at least one.
        int burstScale = TrailConfig.INSTANCE.lowDetail ? 2 : 1;
        for (int i = 0; i < emitters.length; i++) {
            // Unlike the draw-in burst, a count of 1 stays 1 under low detail.
            int count = Math.max(1, emitters[i].count / burstScale);
            for (int n = 0; n < count; n++) {
                int s = next;
                // The index wraps after slot 191. A single burst of more than 192 particles
                // overwrites its own first slots.
                next = (next + 1) % CAPACITY;
                X[s] = x;
                Y[s] = y;
                Z[s] = z;
                BIRTH[s] = now;
                CRIT[s] = crit;
                EMITTER[s] = (byte) i;
                // Multiplication binds before the XOR. The counter makes each slot's seed differ
                // even within one timestamp.
                SEED[s] = ++counter * 0x9E3779B97F4A7C15L ^ now;
            }
        }
        lastBirth = now;
    }

    /** Whether any burst may still be alive; the renderer can skip the ring walk when false. */
    public static boolean active(long now) {
        // Bursts count as alive for 3 s after the last one.
        return lastBirth != 0L && now - lastBirth < 3_000_000_000L;
    }
}
