package dev.syviria.trail;

import net.minecraft.client.Minecraft;

/**
 * Clock anchored to the game's own tick count (pause-aware), with the partial tick added for
 * sub-tick precision.
 */
public final class TrailClock {
    public static final long NANOS_PER_TICK = 50_000_000L;

    private static long ticks;

    private TrailClock() {
    }

    /** Advances the tick count while the game is not paused. */
    static void tick(Minecraft minecraft) {
        // Paused ticks are not counted, so trail time freezes during a pause.
        if (!minecraft.isPaused()) {
            ticks++;
        }
    }

    public static long now() {
        float partialTick = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
        // Time counts from 0 by ticks, not wall time: tick 20 at partial 0.5 gives 1,025,000,000
        // ns.
        return ticks * NANOS_PER_TICK + (long) (partialTick * NANOS_PER_TICK);
    }
}
