package dev.syviria.compat;

import dev.syviria.SyviriaClient;

import java.lang.reflect.Method;

import net.minecraft.client.player.AbstractClientPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports the Better Combat integration status to the log and reads that mod's weapon-trail
 * setting by reflection. reportHook scans the client player class's declared methods for Better
 * Combat's attack animation method and for a name ending in the mod's hook suffix. reportAttack
 * and reportSample each log only the first call, and every report runs at most once per session
 * through its own flag.
 */
public final class BetterCombat {
    private static final Logger LOGGER = LoggerFactory.getLogger(SyviriaClient.MOD_ID);
    private static boolean reportedHook;
    private static boolean reportedAttack;
    private static boolean reportedSample;

    private BetterCombat() {
    }

    public static void reportHook() {
        if (reportedHook || !isLoaded())
            return;

        // Set before the scan, so the check runs once per session even though onJoin calls it on
        // every join.
        reportedHook = true;

        boolean hooked = false;
        boolean betterCombatMethod = false;

        for (Method method : AbstractClientPlayer.class.getDeclaredMethods()) {
            // Matched by suffix, so any method whose name ends this way counts as the hook.
            hooked |= method.getName().endsWith("syviria$onBetterCombatAttack");
            betterCombatMethod |= method.getName().equals("playAttackAnimation");
        }

        LOGGER.info("Syviria: Better Combat found; its attack animation method {} on the player class, Syviria's hook is {}", betterCombatMethod ? "exists" : "is MISSING", hooked ? "applied" : "NOT applied");
    }

    public static void reportAttack(boolean local, boolean eligible, boolean swingTrail, float length, float upswing) {
        if (reportedAttack)
            return;

        reportedAttack = true;
        LOGGER.info("Syviria: first Better Combat attack received (local player: {}, item has a trail: {}, swing trail on: {}, length {} ticks, upswing {})", local, eligible, swingTrail, length, upswing);
    }

    public static void reportSample(String space) {
        if (reportedSample)
            return;

        reportedSample = true;
        LOGGER.info("Syviria: first blade sample during a Better Combat attack ({} space)", space);
    }

    public static boolean isLoaded() {
        return Platform.isModLoaded("bettercombat");
    }

    /** Whether Better Combat's own weapon trails are switched on in its client config. */
    public static boolean ownTrailsOn() {
        if (!isLoaded())
            return false;

        try {
            Object config = Class.forName("net.bettercombat.client.BetterCombatClientMod").getField("config").get(null);
            // A missing class or field, a null config or a non-boolean field all lead to false,
            // through the null check or the catch.
            return config != null && config.getClass().getField("isShowingWeaponTrails").getBoolean(config);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }
}
