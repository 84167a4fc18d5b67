/*
 * Writes at most one info log line per pipeline stage per run: setup, first trail-item swing,
 * fallback swing timing, an attack without a vanilla swing, first blade sample, and first trail
 * drawn. Each method checks and then sets its own static flag before logging, so later calls do
 * nothing. The flags are never cleared here. Which lines appear in a log shows how far the trail
 * pipeline got.
 */
package dev.syviria.trail;

import dev.syviria.compat.ShaderPacks;
import dev.syviria.config.TrailConfig;
import dev.syviria.profile.TrailProfile;
import dev.syviria.profile.TrailProfiles;
import dev.syviria.render.TrailRenderTypes;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One-shot diagnostic breadcrumbs showing which stage of the trail pipeline was reached. Each message logs
 * once per run.
 */
public final class SwingDiagnostics {
    private static final Logger LOGGER = LoggerFactory.getLogger("syviria");

    /**
     * Each message has its own flag, so logging one stage does not silence the others.
     */
    private static boolean reportedSetup;
    private static boolean reportedSwing;
    private static boolean reportedFallback;
    private static boolean reportedNoSwingCall;
    private static boolean reportedSample;
    private static boolean reportedDrawn;

    private SwingDiagnostics() {
    }

    public static void reportSetup() {
        if (reportedSetup) {
            return;
        }
        // The flag is set first, so the config and the profile are read only on the first call.
        reportedSetup = true;
        TrailConfig config = TrailConfig.INSTANCE;
        TrailProfile profile = TrailProfiles.active();
        // The render path is logged along with whether TrailRenderTypes reports the basic-shader
        // path or the trail shader.
        LOGGER.info("Syviria: enabled {}, swing trail {}, attack swings only {}, style {}, render path {} ({}), shader pack in use {}",
                config.enabled,
                config.swingTrail,
                config.attackSwingsOnly,
                profile != null ? profile.id : "NONE (no profile loaded)",
                config.renderPath,
                TrailRenderTypes.usingSafePath() ? "basic shader" : "trail shader",
                ShaderPacks.inUse());
    }

    /**
     * The caller supplies the flags, which are logged as given alongside the item's registry key.
     */
    static void reportSwing(Item item, boolean vanillaSwing, boolean useSwing,
            boolean started) {
        if (!reportedSwing) {
            reportedSwing = true;
            LOGGER.info("Syviria: first swing with a trail item ({}): vanilla swing state set {}, use swing {}, trail started {}",
                    BuiltInRegistries.ITEM.getKey(item),
                    vanillaSwing, useSwing, started);
        }
    }

    /**
     * Logged the first time a swing falls back to Syviria's own timing.
     */
    static void reportFallback() {
        if (!reportedFallback) {
            reportedFallback = true;
            LOGGER.info("Syviria: a swing did not set vanilla's swing state (another mod probably "
                    + "replaces the swing); using Syviria's own swing timing for it");
        }
    }

    /**
     * Logged the first time an attack with a trail item starts no vanilla swing.
     */
    static void reportNoSwingCall() {
        if (!reportedNoSwingCall) {
            reportedNoSwingCall = true;
            LOGGER.info("Syviria: an attack with a trail item did not start a vanilla swing "
                    + "(another mod probably cancels it)");
        }
    }

    /**
     * Logged with the space of the first sample, world or first person.
     */
    public static void reportSample(TrailSpace space) {
        if (!reportedSample) {
            reportedSample = true;
            LOGGER.info("Syviria: first blade sample during a swing ({} space)", space);
        }
    }

    public static void reportDrawn(TrailSpace space) {
        if (!reportedDrawn) {
            reportedDrawn = true;
            // ShaderPacks.inUse is read again here, so it reflects the state at the first draw
            // rather than at setup.
            LOGGER.info("Syviria: first swing trail drawn ({} space, shader pack in use {})", space,
                    ShaderPacks.inUse());
        }
    }
}
