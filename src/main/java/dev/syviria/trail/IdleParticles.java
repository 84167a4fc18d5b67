package dev.syviria.trail;

import dev.syviria.profile.TrailProfile;

import java.util.Arrays;

import org.jspecify.annotations.Nullable;

/**
 * Particle-mode idle pulses: fixed-slot storage plus per-player emitter timing state.
 */
public final class IdleParticles {
    public static final int CAPACITY = 64;

    /** Flattened ring buffers, written at a rolling cursor. */
    public final double[] x = new double[CAPACITY];
    public final double[] y = new double[CAPACITY];
    public final double[] z = new double[CAPACITY];
    public final long[] birth = new long[CAPACITY];
    public final byte[] emitter = new byte[CAPACITY];
    public final long[] seed = new long[CAPACITY];
    private int next;

    public TrailSpace space = TrailSpace.WORLD;
    public @Nullable TrailProfile profile;

    /** Blade-base emitter position. */
    public double baseX;
    public double baseY;
    public double baseZ;
    /** Tip emitter position. */
    public double tipX;
    public double tipY;
    public double tipZ;
    public boolean hasPose;

    /** Nanoseconds of the last emitter tick. */
    public long lastUpdate;
    /** Birth time of the newest particle. */
    public long lastBirth;
    /** Emission budget carried across frames. */
    public final float[] carry = new float[TrailProfile.MAX_IDLE];

    private long counter;

    public void spawn(int emitterIndex, double px, double py, double pz, long now) {
        int slot = next;
        // After 64 spawns the oldest slot is overwritten; storage never grows.
        next = (next + 1) % CAPACITY;
        x[slot] = px;
        y[slot] = py;
        z[slot] = pz;
        birth[slot] = now;
        // The emitter index must fit in a byte.
        emitter[slot] = (byte) emitterIndex;
        // The counter makes seeds differ even for two spawns with the same timestamp.
        seed[slot] = (++counter * 0x9E3779B97F4A7C15L) ^ now;
        lastBirth = now;
    }

    public boolean active(long now) {
        // Active for four seconds after the newest birth.
        return lastBirth != 0 && now - lastBirth < 4_000_000_000L;
    }

    public void clear() {
        // Positions and seeds are left as they are; later spawns overwrite them. The space and the
        // seed counter are not reset.
        Arrays.fill(birth, 0);
        Arrays.fill(carry, 0f);
        next = 0;
        lastBirth = 0;
        hasPose = false;
        profile = null;
    }
}
