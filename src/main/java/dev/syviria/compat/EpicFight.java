/*
 * Reads Epic Fight's animation state by reflection so trails can follow its attacks, and logs
 * integration status once per kind of event. The first call to ready resolves every class, method
 * and field needed. If that lookup or any later invoke fails, fail marks the integration
 * unavailable for the rest of the session and warns once. strikeWindows turns an attack's
 * main-hand phases into time windows, player maps an entity patch to its client player, and
 * elapsed reports how far that patch's animation has run.
 */
package dev.syviria.compat;

import dev.syviria.SyviriaClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Objects;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.InteractionHand;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Epic Fight support. All calls resolve reflectively on first use; if resolving or a later call
 * fails, Epic Fight attacks get no trail.
 */
public final class EpicFight {
    private static final Logger LOGGER = LoggerFactory.getLogger(SyviriaClient.MOD_ID);
    /**
     * True once a lookup attempt has ended, whether it worked or not, so lookup is never retried.
     */
    private static boolean resolved;
    /**
     * True only after a full successful lookup, and only until the first failed call.
     */
    private static boolean available;

    private static @Nullable Class<?> attackAnimation;
    private static @Nullable Method getOriginal;
    private static @Nullable Method getClientAnimator;
    private static @Nullable Method getPlayerFor;
    private static @Nullable Method accessorGet;
    private static @Nullable Method getElapsedTime;
    private static @Nullable Method isEnd;
    private static @Nullable Method getAnimation;
    private static @Nullable Method getRealAnimation;
    private static boolean reportedHook;
    private static boolean reportedAnimation;
    private static boolean reportedStrike;
    private static boolean reportedSample;

    /** Returned by {@link #elapsed} when the accessor is the player's real animation but not its current one. */
    public static final float BLENDING = -2.0F;
    /**
     * One game tick in seconds at 20 ticks per second, added to each recovery time.
     */
    private static final float TICK_SECONDS = 0.05F;
    private static @Nullable Field phases;
    private static @Nullable Field phaseAntic;
    private static @Nullable Field phaseRecovery;
    private static @Nullable Field phaseHand;

    private EpicFight() {
    }

    public static boolean isLoaded() {
        return Platform.isModLoaded("epicfight");
    }

    /**
     * Per main-hand attack phase, the {@code [antic, recovery + 1 tick]} window in seconds.
     * Returns null when Epic Fight cannot be used, this is not an attack animation, it has no
     * main-hand phase, or a reflective call failed.
     */
    public static float @Nullable [] strikeWindows(Object accessor) {
        if (!ready())
            return null;

        try {
            // The handle fields are non-null here, because ready returns true only after all of
            // them were set.
            Object animation = accessorGet.invoke(accessor);

            if (!attackAnimation.isInstance(animation))
                return null;

            Object[] list = (Object[]) phases.get(animation);
            // Sized for two floats per phase, and count trims it to the main-hand ones. With
            // main-hand phases at antic 0.2, recovery 0.5 and antic 0.9, recovery 1.3, plus one
            // off-hand phase, the result is [0.2, 0.55, 0.9, 1.35].
            float[] windows = new float[list.length * 2];
            int count = 0;

            for (Object phase : list) {
                // Compared by identity against the enum constant; off-hand phases are skipped.
                if (phaseHand.get(phase) == InteractionHand.MAIN_HAND) {
                    windows[count++] = phaseAntic.getFloat(phase);
                    windows[count++] = phaseRecovery.getFloat(phase) + TICK_SECONDS;
                }
            }

            return count == 0 ? null : Arrays.copyOf(windows, count);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            fail(exception);
            return null;
        }
    }

    /** The client player behind a patch, if it is one. */
    public static @Nullable AbstractClientPlayer player(Object entityPatch) {
        if (!ready())
            return null;

        try {
            // Any original that is not a client player, such as another living entity or null,
            // gives null.
            return getOriginal.invoke(entityPatch) instanceof AbstractClientPlayer patchedPlayer ? patchedPlayer : null;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            fail(exception);
            return null;
        }
    }

    /**
     * How far a patch's animation player for the given accessor has got:
     * <ul>
     * <li>{@code >= 0}: the elapsed time while the accessor is the current animation</li>
     * <li>{@link #BLENDING}: the accessor is only the real animation</li>
     * <li>{@code -1}: no running animation for it, or Epic Fight cannot be used</li>
     * </ul>
     */
    public static float elapsed(Object entityPatch, Object accessor) {
        if (!ready())
            return -1.0F;

        try {
            Object animator = getClientAnimator.invoke(entityPatch);
            // A null animator or no player for this accessor both count as no running animation.
            Object player = animator == null ? null : getPlayerFor.invoke(animator, accessor);

            if (player == null || (boolean) isEnd.invoke(player))
                return -1.0F;
            if (Objects.equals(getAnimation.invoke(player), accessor))
                return (float) getElapsedTime.invoke(player);

            // Checked only after the current-animation test, so an accessor that is both current
            // and real returns the elapsed time, not BLENDING.
            return Objects.equals(getRealAnimation.invoke(player), accessor) ? BLENDING : -1.0F;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            fail(exception);
            return -1.0F;
        }
    }

    public static void reportHook() {
        if (reportedHook || !isLoaded())
            return;

        reportedHook = true;

        boolean hooked = false;

        try {
            // Any declared method on the layer class whose name contains the mod's prefix counts
            // as the hook being applied.
            for (Method method : Class.forName("yesman.epicfight.api.client.animation.Layer").getDeclaredMethods())
                hooked |= method.getName().contains("syviria$");
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            LOGGER.info("Syviria: Epic Fight found, but its animation layer class could not be checked", exception);
            return;
        }

        LOGGER.info("Syviria: Epic Fight found; Syviria's animation hook is {}", hooked ? "applied" : "NOT applied");
    }

    /** @param hitWindows the attack's per-phase strike windows, or null when not an attack. */
    public static void reportAnimation(Object accessor, boolean localPlayer, float @Nullable [] hitWindows) {
        // Calls for non-attack animations leave the flag unset, so the first real attack is still
        // logged later.
        if (reportedAnimation || hitWindows == null)
            return;

        reportedAnimation = true;
        LOGGER.info("Syviria: first Epic Fight attack animation received ({}, local player: {}, strike windows {} s)",
                accessor, localPlayer, Arrays.toString(hitWindows));
    }

    public static void reportStrike(boolean local, boolean eligible, boolean swingTrail) {
        if (reportedStrike)
            return;

        reportedStrike = true;
        LOGGER.info("Syviria: first Epic Fight strike (local player: {}, item has a trail: {}, swing trail on: {})", local, eligible, swingTrail);
    }

    public static void reportSample(String space) {
        if (reportedSample)
            return;

        reportedSample = true;
        LOGGER.info("Syviria: first blade sample during an Epic Fight attack ({} space)", space);
    }

    private static boolean ready() {
        if (!resolved) {
            resolved = true;

            try {
                Class<?> accessorClass = Class.forName("yesman.epicfight.api.asset.AssetAccessor");
                Class<?> patch = Class.forName("yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch");
                Class<?> animator = Class.forName("yesman.epicfight.api.client.animation.ClientAnimator");
                Class<?> player = Class.forName("yesman.epicfight.api.animation.AnimationPlayer");
                // Nested class names use the binary $ form that Class.forName expects.
                Class<?> phase = Class.forName("yesman.epicfight.api.animation.types.AttackAnimation$Phase");

                attackAnimation = Class.forName("yesman.epicfight.api.animation.types.AttackAnimation");
                accessorGet = accessorClass.getMethod("get");
                getOriginal = patch.getMethod("getOriginal");
                getClientAnimator = patch.getMethod("getClientAnimator");
                getPlayerFor = animator.getMethod("getPlayerFor", accessorClass);
                getElapsedTime = player.getMethod("getElapsedTime");
                isEnd = player.getMethod("isEnd");
                getAnimation = player.getMethod("getAnimation");
                getRealAnimation = player.getMethod("getRealAnimation");
                phases = attackAnimation.getField("phases");
                phaseAntic = phase.getField("antic");
                phaseRecovery = phase.getField("recovery");
                phaseHand = phase.getField("hand");
                // Set only after every lookup above succeeded, so available implies that all
                // handles are non-null.
                available = true;
                LOGGER.info("Syviria: following Epic Fight attack animations");
            } catch (ReflectiveOperationException | RuntimeException exception) {
                resolved = false; // not resolved yet, so fail() warns
                // fail then sets resolved back to true, so the lookup is not attempted again.
                fail(exception);
            }
        }

        return available;
    }

    private static void fail(Exception exception) {
        // Warns only on the first failure: a failed lookup (resolved still false) or the first
        // failed call after success (available still true). After that, available is false and
        // resolved true, so later failures stay quiet.
        if (available || !resolved)
            LOGGER.warn("Syviria: this Epic Fight version is not supported; its attacks get no trail", exception);

        available = false;
        resolved = true;
    }
}
