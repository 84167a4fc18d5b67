package dev.syviria.render;

import dev.syviria.compat.BetterCombat;
import dev.syviria.compat.EpicFight;
import dev.syviria.config.ItemOverrides;
import dev.syviria.trail.PlayerTrailState;
import dev.syviria.trail.SwingDiagnostics;
import dev.syviria.trail.Trail;
import dev.syviria.trail.TrailClock;
import dev.syviria.trail.TrailDemo;
import dev.syviria.trail.TrailManager;
import dev.syviria.trail.TrailSpace;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * Captures the held blade's pose while items render and records it into the holder's trail.
 *
 * <p><b>Third person</b> — items rendered inside the level-entities bracket
 * ({@code beginLevelEntities}/{@code endLevelEntities}) are recorded in world space by adding
 * the camera position back to the camera-relative pose.
 *
 * <p><b>First person</b> — items rendered during the hand pass are recorded in the frame of
 * the first-person base pose, by applying its inverse ({@link #setFirstPersonBase(Matrix4fc)}).
 * {@link #handPassDrewHeldItem()} reports whether the pass drew a main-hand item at all.
 */
public final class BladeCapture {

    /** Minimum spacing between recorded samples: 4 ms. */
    private static final long MIN_SAMPLE_INTERVAL = 4_000_000L;

    // ---- phase state ----

    /** Whose trail the current item render is sampling, or null when nothing is captured. */
    private static @Nullable PlayerTrailState target;
    /** Space of the frame currently being captured. */
    private static TrailSpace targetSpace = TrailSpace.WORLD;

    /**
     * The item being captured, already checked against the holder's current item by
     * {@link TrailManager#isCurrentItem}; its registry key selects the per-item override.
     */
    private static @Nullable Item targetItem;
    /** Depth inside {@code beginItem}, so nested item renders keep the outer capture. */
    private static int depth;

    /**
     * Whether a pose was kept for a layer whose blade could not be measured. It is recorded
     * with {@link BladeGeometry#FALLBACK} when the item ends and no measured blade was recorded.
     */
    private static boolean fallbackPoseSet;
    /**
     * Copy of the first unmeasured layer's pose of the current item. Later unmeasured layers of
     * the same item do not replace it.
     */
    private static final Matrix4f FALLBACK_POSE = new Matrix4f();

    /** Inverse of the first-person base pose. */
    private static final Matrix4f FIRST_PERSON_INVERSE = new Matrix4f();

    /** Camera position, captured at the frame bracket. */
    private static double cameraX;
    private static double cameraY;
    private static double cameraZ;
    /** Third-person entity bracket state. */
    private static boolean levelEntitiesActive;
    /** Whether the last first-person hand pass began a main-hand item render. */
    private static boolean handPassItem = true;
    /** Whether the first-person hand pass is in progress. */
    private static boolean firstPersonPassActive;

    /** Reused waypoint tuples, so recording never allocates. */
    private static final Vector3f BASE = new Vector3f();
    private static final Vector3f TIP_POS = new Vector3f();

    private BladeCapture() {}

    /**
     * Stores the inverse of the first-person base pose, which brings first-person samples
     * back into that frame.
     */
    public static void setFirstPersonBase(Matrix4fc basePose) {
        // The inverse is written into the reused matrix, so the base pose must be set before any
        // first-person sample is recorded.
        basePose.invert(FIRST_PERSON_INVERSE);
    }

    /**
     * Third person: entity rendering is about to start, relative to the given camera position.
     */
    public static void beginLevelEntities(double camX, double camY, double camZ) {
        cameraX = camX;
        cameraY = camY;
        cameraZ = camZ;
        levelEntitiesActive = true;
        firstPersonPassActive = false;
        // A new bracket drops any capture still open from an earlier pass.
        resetFrame();
    }

    public static void endLevelEntities() {
        levelEntitiesActive = false;
    }

    /**
     * Starts or ends the first-person hand pass. Starting it clears
     * {@link #handPassDrewHeldItem()} until a main-hand item render begins during the pass.
     */
    public static void setFirstPersonPassActive(boolean active) {
        // Only starting the pass clears the flag, so after the pass ends it still reports what
        // that pass drew.
        if (active) handPassItem = false;
        firstPersonPassActive = active;
        // The two brackets exclude each other: entering or leaving the hand pass also ends the
        // level-entities bracket.
        levelEntitiesActive = false;
        resetFrame();
    }

    /** Whether a main-hand item render began during the last first-person hand pass. */
    public static boolean handPassDrewHeldItem() {
        return handPassItem;
    }

    /** Clears the nesting depth and the current capture target. */
    public static void resetFrame() {
        depth = 0;
        target = null;
    }

    // ---- item overlay ----

    /** Starts an item render described by its tag. */
    public static void beginItem(TrailItemTag tag, ItemDisplayContext displayContext) {
        beginItem(tag.syviria$ownerId(), tag.syviria$mainHand(),
            tag.syviria$item(), displayContext);
    }

    public static void beginItem(int ownerId, boolean mainHand, @Nullable Item item,
                                 ItemDisplayContext displayContext) {
        // Depth is counted before every early return below, so each endItem call still finds a
        // matching increment.
        if (depth++ > 0) return; // nested item render: keep the outer capture

        // Cleared first, so a rejected item leaves no target from the previous item.
        target = null;
        if (ownerId < 0) return; // no owner
        if (!mainHand) return; // trails are one-handed

        PlayerTrailState candidate;
        TrailSpace space;
        if (firstPersonPassActive) {
            // Set before the target checks, so it reports any main-hand render in the pass,
            // captured or not.
            handPassItem = true;
            candidate = TrailManager.captureTargetFirstPerson(ownerId);
            space = TrailSpace.FIRST_PERSON;
        } else if (levelEntitiesActive) {
            // First-person display contexts are recorded in the hand pass, never in the entity
            // bracket.
            if (displayContext.firstPerson()) return;
            candidate = TrailManager.captureTarget(ownerId);
            space = TrailSpace.WORLD;
        } else {
            return;
        }
        // Only capture when the rendered item is the holder's current item.
        if (candidate == null || item == null || !TrailManager.isCurrentItem(candidate, item)) return;
        target = candidate;
        targetSpace = space;
        targetItem = item;
        // The fallback flag is reset only when an item is actually captured.
        fallbackPoseSet = false;
    }

    /**
     * A layer of the outermost captured item is about to draw with {@code pose}: its blade is
     * measured from the quads, or from the model's extents when the quads give none. A layer
     * with no measurable blade only keeps its pose for the fallback.
     */
    public static void onLayerPose(Matrix4fc pose, List<BakedQuad> quads, Supplier<Vector3fc[]> extents) {
        // Only layers of the outermost captured item are measured; nested renders are ignored.
        if (target == null || depth != 1) return;
        BladeGeometry blade = BladeGeometry.fromQuads(quads);
        if (blade == null) {
            // no usable quads: measure the model's extents instead
            blade = BladeGeometry.fromExtents(extents.get());
        }
        onBlade(pose, blade);
    }

    private static void onBlade(Matrix4fc pose, @Nullable BladeGeometry blade) {
        if (blade != null) {
            record(pose, blade);
            return;
        }
        // The first unmeasured layer's pose is the one kept.
        if (!fallbackPoseSet) {
            FALLBACK_POSE.set(pose);
            fallbackPoseSet = true;
        }
    }

    /**
     * Ends an item render. When the outermost item ends without a measured blade, the kept
     * pose is recorded with {@link BladeGeometry#FALLBACK}.
     */
    public static void endItem() {
        // Resetting to 0 keeps depth from going negative after an unmatched end.
        if (--depth > 0) return;
        depth = 0;
        // record() clears target, so a non-null target here means no measured blade was recorded
        // for this item.
        if (target != null && fallbackPoseSet) {
            record(FALLBACK_POSE, BladeGeometry.FALLBACK);
        }
        target = null;
    }

    // ---- recording ----

    /** The blade geometry of the newest recorded sample. Null until one has been recorded. */
    private static @Nullable BladeGeometry lastBlade;

    public static @Nullable BladeGeometry lastBlade() {
        return lastBlade;
    }

    /**
     * Turns one blade into a trail sample: base and tip are placed along the butt→end span,
     * re-spaced by the item's {@link ItemOverrides} entry if it has one, transformed by the
     * layer pose and added to the holder's trail.
     */
    private static void record(Matrix4fc pose, BladeGeometry blade) {
        PlayerTrailState state = target;
        // Later layers of the same item and the end-of-item fallback see no target and record
        // nothing.
        target = null; // recorded at most once per item
        if (state == null) return;
        lastBlade = blade;

        // BASE sits BASE_FRACTION along the butt→end span, TIP_POS a further 0.769 of the
        // span (scaled by the override's length scale).
        float bx = blade.buttX;
        float by = blade.buttY;
        float bz = blade.buttZ;
        float ex = blade.endX;
        float ey = blade.endY;
        float ez = blade.endZ;
        Item item = targetItem;
        float lengthScale = 1f;
        float offX = 0f, offY = 0f, offZ = 0f;
        // targetItem was set together with target in beginItem, so it belongs to this capture.
        ItemOverrides.Entry tuning = ItemOverrides.get(BuiltInRegistries.ITEM.getKey(item));
        if (tuning != null) {
            // A flip swaps butt and end, so the base and tip are placed from the other end of the
            // blade.
            if (tuning.flip) {
                float tx = bx; bx = ex; ex = tx;
                float ty = by; by = ey; ey = ty;
                float tz = bz; bz = ez; ez = tz;
            }
            lengthScale = tuning.lengthScale;
            offX = tuning.offsetX;
            offY = tuning.offsetY;
            offZ = tuning.offsetZ;
        }
        float dx = ex - bx, dy = ey - by;
        float dz = ez - bz;
        // The offset moves the base, and the tip below is measured from the shifted base, so the
        // offset moves both points. Example: butt (0,0,0), end (1,1,0) and no override give base
        // (0.205,0.205,0).
        bx = bx + dx * BladeGeometry.BASE_FRACTION + offX;
        by = by + dy * BladeGeometry.BASE_FRACTION + offY;
        bz = bz + dz * BladeGeometry.BASE_FRACTION + offZ;
        // Example: 0.974 − 0.205 = 0.769. With lengthScale 1 the tip lands at (0.974,0.974,0);
        // with 0.5 it lands at 0.205 + 0.3845 = 0.5895 along each axis.
        float tf = (BladeGeometry.TIP_FRACTION - BladeGeometry.BASE_FRACTION) * lengthScale;
        ex = bx + dx * tf;
        ey = by + dy * tf;
        ez = bz + dz * tf;

        // After the pose, points are camera-relative in the entity bracket and in the hand-pass
        // frame in first person.
        pose.transformPosition(bx, by, bz, BASE);
        pose.transformPosition(ex, ey, ez, TIP_POS);

        Trail trail = state.trail;
        long now = TrailClock.now();
        // Compatibility and diagnostic reports fire for every sample that reaches here, even if
        // the trail later drops it.
        if (state.isBetterCombatAttack()) BetterCombat.reportSample(targetSpace.name());
        if (state.isEpicFightAttack()) EpicFight.reportSample(targetSpace.name());
        if (state.isSwinging() && state == TrailManager.local()) {
            SwingDiagnostics.reportSample(targetSpace);
        }

        // This brings first-person points into the base-pose frame before both the idle effect and
        // the trail use them.
        if (targetSpace == TrailSpace.FIRST_PERSON) {
            FIRST_PERSON_INVERSE.transformPosition(BASE);
            FIRST_PERSON_INVERSE.transformPosition(TIP_POS);
        }

        // The idle effect runs before the recordsTrail check, so particles follow the blade even
        // when no trail is recorded. World-space points get the camera position added back.
        if (state.idleActive || state.drawPending) {
            double ox = targetSpace == TrailSpace.WORLD ? cameraX : 0.0;
            double oy = targetSpace == TrailSpace.WORLD ? cameraY : 0.0;
            double oz = targetSpace == TrailSpace.WORLD ? cameraZ : 0.0;
            IdleEffect.update(state, targetSpace,
                BASE.x + ox, BASE.y + oy, BASE.z + oz,
                TIP_POS.x + ox, TIP_POS.y + oy, TIP_POS.z + oz, now);
        }

        if (!state.recordsTrail(targetSpace)) return;
        // A demo-only state records only when TrailDemo.apply returns true.
        if (state.isDemoOnly() && !TrailDemo.apply(trail, targetSpace, now, BASE, TIP_POS)) {
            return;
        }

        if (targetSpace == TrailSpace.FIRST_PERSON) {
            trail.add(TrailSpace.FIRST_PERSON,
                BASE.x, BASE.y, BASE.z, TIP_POS.x, TIP_POS.y, TIP_POS.z,
                now, MIN_SAMPLE_INTERVAL);
        } else {
            // World samples are stored in absolute coordinates by adding the camera position
            // captured at beginLevelEntities.
            trail.add(TrailSpace.WORLD,
                BASE.x + cameraX, BASE.y + cameraY, BASE.z + cameraZ,
                TIP_POS.x + cameraX, TIP_POS.y + cameraY, TIP_POS.z + cameraZ,
                now, MIN_SAMPLE_INTERVAL);
        }
    }
}
