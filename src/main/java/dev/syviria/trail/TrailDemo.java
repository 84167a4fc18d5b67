package dev.syviria.trail;

import dev.syviria.profile.TrailProfiles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

import org.joml.Vector3f;

/**
 * Synthetic "test swing" for previewing a trail without attacking.
 *
 * While active, each cycle is one sweep followed by a rest as long as {@link TrailProfiles#lifetimeNanos() the
 * trail's own lifetime} (clamped), so every sweep's trail can fade before the next one. The swing is mirrored for
 * a left main arm.
 *
 * <p>The swing is a smoothstep-eased slash: slow at both ends and fastest mid-arc. The angle is a pure function of
 * the trail clock and the cycle start.
 *
 * <p>{@link #setActive} toggles the demo; {@link #apply} rotates the captured base and tip points about a pivot
 * behind the base.
 */
public final class TrailDemo {
  /** Length of one sweep. */
  private static final long SWEEP_NANOS = 600_000_000L;
  /** Bounds on the rest after a sweep, which is otherwise the {@link TrailProfiles#lifetimeNanos() trail's lifetime}. */
  private static final long MIN_REST_NANOS = 500_000_000L;
  private static final long MAX_REST_NANOS = 2_200_000_000L;
  /** Swing start and end angles. */
  private static final float START_RADIANS = (float) Math.toRadians(55.0);
  private static final float END_RADIANS = (float) Math.toRadians(-70.0);
  /** The pivot sits this fraction of the base-to-tip length behind the base. */
  private static final float PIVOT_BEHIND = 0.4f;

  private static boolean active;
  /**
   * Long.MIN_VALUE means no cycle is running, so the next apply starts one.
   */
  private static long cycleStart = Long.MIN_VALUE;
  private static long cycleNanos;
  /** Whether the trail has been cleared for the current cycle. */
  private static boolean cleared;

  /** Reused each frame: the swing axis. */
  private static final Vector3f AXIS = new Vector3f();

  private TrailDemo() {}

  /** Turns the demo on or off and restarts its cycle. */
  public static void setActive(boolean value) {
    active = value;
    // Resetting the start makes the next apply begin a new cycle, which clears the trail again.
    cycleStart = Long.MIN_VALUE;
  }

  public static boolean isActive() {
    return active;
  }

  /**
   * Per-frame transform hook. Starts a new cycle when the last one is over; during the sweep it clears the trail
   * once and swings both points about their pivot.
   *
   * @return true when the points were transformed; false outside the sweep.
   */
  public static boolean apply(Trail trail, TrailSpace space, long now, Vector3f base, Vector3f tip) {
    // A new cycle also starts if the clock reads earlier than the cycle start, so a clock that
    // jumps back cannot leave age negative.
    if (cycleStart == Long.MIN_VALUE
        || now - cycleStart >= cycleNanos
        || now < cycleStart) {
      cycleStart = now;
      // One sweep plus a rest as long as the trail's lifetime, clamped.
      cycleNanos = SWEEP_NANOS + Math.clamp(TrailProfiles.lifetimeNanos(), MIN_REST_NANOS, MAX_REST_NANOS);
      cleared = false;
    }
    long age = now - cycleStart;
    // Age equal to the sweep length still runs, so the last frame lands exactly on the end angle.
    if (age > SWEEP_NANOS) {
      return false;
    }
    // Each sweep starts from an empty trail.
    if (!cleared) {
      trail.clear();
      cleared = true;
    }
    // Smoothstep ease: slow at both ends, fastest mid-sweep.
    float t = age / (float) SWEEP_NANOS;
    // t=0 gives 55°, t=1 gives -70°, and t=0.5 gives 55 + (-125)(0.5) = -7.5°.
    float angle = START_RADIANS + (END_RADIANS - START_RADIANS) * t * t * (3.0f - 2.0f * t);
    // Mirror for a left main arm.
    LocalPlayer player = Minecraft.getInstance().player;
    if (player != null && player.getMainArm() == HumanoidArm.LEFT) {
      angle = -angle;
    }

    // First person swings about the view axis; the world swings about the player's horizontal facing axis.
    if (space == TrailSpace.FIRST_PERSON) {
      AXIS.set(0.0f, 0.0f, 1.0f);
    } else {
      float yaw = player == null ? 0.0f : player.getYRot() * Mth.DEG_TO_RAD;
      // A horizontal unit vector; yaw 0 gives (0, 0, -1).
      AXIS.set(Mth.sin(yaw), 0.0f, -Mth.cos(yaw));
    }
    float dx = tip.x - base.x;
    float dy = tip.y - base.y;
    float dz = tip.z - base.z;
    // For example, base (0,0,0) and tip (0,1,0) put the pivot at (0,-0.4,0).
    float px = base.x - dx * PIVOT_BEHIND;
    float py = base.y - dy * PIVOT_BEHIND;
    float pz = base.z - dz * PIVOT_BEHIND;
    // The pivot comes from the unmodified base and tip, and both are turned about that same point,
    // because base is changed in place here.
    base.sub(px, py, pz).rotateAxis(angle, AXIS.x, AXIS.y, AXIS.z).add(px, py, pz);
    tip.sub(px, py, pz).rotateAxis(angle, AXIS.x, AXIS.y, AXIS.z).add(px, py, pz);
    return true;
  }
}
