/*
 * Pairs damage and critical-hit notifications for the same entity that arrive within 150 ms of
 * each other, in either order, and turns each hit into impact bursts. onDamage records the latest
 * hit and absorbs a crit that arrived just before it. onCrit either upgrades a recent hit that had
 * no crit or parks itself as pending for the next damage. moment then filters on the level, the
 * config, the active profile, a player attacker holding a trail item with trail state, and the
 * other-players setting before bursting.
 */
package dev.syviria.trail;

import dev.syviria.config.TrailConfig;
import dev.syviria.profile.TrailProfile;
import dev.syviria.profile.TrailProfiles;
import dev.syviria.render.ImpactEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class CombatEvents {
    /**
     * The 150 ms matching window, in nanoseconds.
     */
    private static final long MATCH_NANOS = 150_000_000L;

    /**
     * An entity id of -1 means no hit or crit is recorded.
     */
    private static int lastHitEntity = -1;
    private static int lastHitCause = -1;
    private static long lastHitTime;
    private static boolean lastHitCrit;

    private static int pendingCritEntity = -1;
    private static long pendingCritTime;

    private CombatEvents() {
    }

    /** One moment per hit; a crit reported just before joins it. */
    public static void onDamage(int targetId, int causeId) {
        long now = System.nanoTime();
        // A crit at time t joins damage at t+100 ms. Damage at t+200 ms does not match, and the
        // stale pending crit simply stops matching.
        boolean crit = pendingCritEntity == targetId && now - pendingCritTime < MATCH_NANOS;
        if (crit) {
            // The pending crit is cleared so it cannot join a second hit.
            pendingCritEntity = -1;
        }
        lastHitEntity = targetId;
        lastHitCause = causeId;
        lastHitTime = now;
        lastHitCrit = crit;

        // A critical hit produces two bursts: a normal one, then a crit one.
        moment(targetId, causeId, false);
        if (crit) {
            moment(targetId, causeId, true);
        }
    }

    /** Fired when a critical hit plays; joins the nearby damage moment if there is one. */
    public static void onCrit(int victimId) {
        long now = System.nanoTime();
        // The !lastHitCrit check stops one hit from getting a second crit burst.
        if (lastHitEntity == victimId && !lastHitCrit && now - lastHitTime < MATCH_NANOS) {
            lastHitCrit = true;
            moment(victimId, lastHitCause, true);
        } else {
            // Only one pending crit is kept, so a newer crit replaces an older one.
            pendingCritEntity = victimId;
            pendingCritTime = now;
        }
    }

    private static void moment(int targetId, int causeId, boolean crit) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        TrailConfig config = TrailConfig.INSTANCE;
        TrailProfile profile = TrailProfiles.active();
        // A negative cause id skips the burst.
        if (level == null || causeId < 0 || !config.enabled || !config.impactEffects || profile == null) {
            return;
        }
        Entity target = level.getEntity(targetId);
        if (target == null
                || !(level.getEntity(causeId) instanceof Player attacker)
                || TrailManager.stateFor(causeId) == null
                || !TrailItems.isTrailItem(attacker.getMainHandItem())) {
            return;
        }
        if (attacker != minecraft.player && !config.otherPlayers) {
            return;
        }
        // The burst is placed at 55% of the target's bounding-box height above its feet.
        ImpactEffects.burst(profile, crit,
                target.getX(), target.getY() + target.getBbHeight() * 0.55, target.getZ());
    }
}
