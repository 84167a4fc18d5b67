package dev.syviria.render;

import dev.syviria.config.TrailConfig;
import dev.syviria.profile.TrailProfile;
import dev.syviria.profile.TrailProfiles;
import dev.syviria.trail.IdleParticles;
import dev.syviria.trail.PlayerTrailState;
import dev.syviria.trail.TrailSpace;

/**
 * Idle and draw-in particles spawned along the held blade.
 *
 * <p>Idle emitters keep a fractional carry per layer, so their spawn rate does not depend on
 * the frame rate.
 */
final class IdleEffect {

    /** Longest time step taken in one update, in seconds. */
    private static final float MAX_STEP_SECONDS = 0.1f;

    private IdleEffect() {}

    /** One render frame: store the blade pose, spawn the pending draw-in burst and the idle particles. */
    static void update(
        PlayerTrailState state, TrailSpace space,
        double bx, double by, double bz, double tx, double ty, double tz, long now
    ) {
        IdleParticles p = state.idle;
        TrailProfile profile = TrailProfiles.active();
        // With no active profile nothing is stored, and a pending draw-in stays pending.
        if (profile == null) return;
        // A changed profile or space starts the particles over.
        if (p.profile != profile || p.space != space) {
            p.clear();
            p.profile = profile;
            p.space = space;
            p.lastUpdate = now;
        }
        p.baseX = bx;
        p.baseY = by;
        p.baseZ = bz;
        p.tipX = tx;
        p.tipY = ty;
        p.tipZ = tz;
        p.hasPose = true;

        // Nanoseconds to seconds, capped at 0.1 s, so a long gap does not release a flood of
        // particles. A zero or negative step returns below.
        float dt = Math.min(MAX_STEP_SECONDS, (now - p.lastUpdate) / 1e9f);
        p.lastUpdate = now;

        // Draw-in: spawned once, as a burst.
        if (state.drawPending) {
            // Cleared before spawning, so the burst fires only once.
            state.drawPending = false;
            // Integer division under low detail: a layer count of 1 spawns no particles.
            int burstScale = TrailConfig.INSTANCE.lowDetail ? 2 : 1;
            for (int d = 0; d < profile.draw.length; d++) {
                TrailProfile.Layer layer = profile.draw[d];
                for (int n = 0; n < layer.count / burstScale; n++) {
                    // t = 0 is the tip and t = 1 is the base; the layer's from..to range selects
                    // the segment.
                    double t = layer.from + (layer.to - layer.from) * Math.random();
                    // Draw layers use emitter indices after all idle layers.
                    p.spawn(profile.idle.length + d, tx + (bx - tx) * t, ty + (by - ty) * t,
                        tz + (bz - tz) * t, now);
                }
            }
        }

        // The draw-in burst above runs even while busy or not idle.
        if (dt <= 0 || state.busy() || !state.idleActive) return;

        // Idle rate scales with the configured idle strength; low detail halves it.
        float spawnScale = TrailConfig.INSTANCE.look.idleStrength * (TrailConfig.INSTANCE.lowDetail ? 0.5f : 1f);
        for (int e = 0; e < profile.idle.length; e++) {
            TrailProfile.Layer layer = profile.idle[e];
            // Example: rate 30/s at scale 1 and dt 0.016 adds 0.48 per frame. That spawns one
            // particle about every other frame, and the remainder carries over.
            p.carry[e] += layer.rate * spawnScale * dt;
            while (p.carry[e] >= 1f) {
                p.carry[e] -= 1f;
                double t = layer.from + (layer.to - layer.from) * Math.random();
                p.spawn(e, tx + (bx - tx) * t, ty + (by - ty) * t, tz + (bz - tz) * t, now);
            }
        }
    }
}
