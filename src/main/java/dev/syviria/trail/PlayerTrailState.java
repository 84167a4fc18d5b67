package dev.syviria.trail;

import net.minecraft.world.item.Item;

import org.jspecify.annotations.Nullable;

/** Per-player client state: the tip trail plus the equip/pull-out/swing detection machinery. */
public final class PlayerTrailState {
    public final Trail trail = new Trail();

    boolean swinging;
    /** True while the draw plays. */
    boolean pullingOut;
    int pullOutTicks;

    boolean sawEquipLowered;
    int stillTicks;
    double lastTipX;
    double lastTipY;
    double lastTipZ;
    @Nullable Item lastItem;
    /**
     * -1 means no slot seen yet; reset restores it.
     */
    int lastSlot = -1;
    boolean initialized;
    /** The current swing is a use swing. */
    boolean useSwing;
    /** Speed multiplier of the current swing. */
    float swingStrength = 1f;
    /** Fallback end time for swings whose vanilla animation never starts. */
    long fallbackSwingEnd;
    /** Player.swing was observed starting. */
    boolean swingCalled;
    /** Better Combat swing window. */
    long betterCombatStart;
    long betterCombatEnd;

    /** Particle idle pulses, stored in {@link #idle}. */
    public boolean idleActive;
    public final IdleParticles idle = new IdleParticles();

    /** A swing trail is still waiting to be drawn. */
    public boolean drawPending;
    /** Epic Fight: the patch instance we hooked and the animation we read. */
    @Nullable Object epicFightPatch;
    @Nullable Object epicFightAnimation;
    /** Active spans of an Epic Fight attack animation; null when not an Epic Fight attack. */
    float @Nullable [] epicFightWindows;
    /** A demo is playing; not a real swing. */
    boolean demo;
    /**
     * reset leaves entityId and lastSeenTick untouched.
     */
    int entityId;
    /** Last client tick this player's state was seen. */
    int lastSeenTick;

    public boolean isEpicFightAttack() {
        return epicFightWindows != null;
    }

    /**
     * Whether first-person state fill is being captured: swinging, drawing, a demo, idle pulses or a pending
     * trail.
     */
    public boolean capturingFirstPerson() {
        // Unlike capturingWorld, this also includes the equip draw.
        return swinging || pullingOut || demo || idleActive || drawPending;
    }

    /** Whether a swing is in progress. */
    public boolean isSwinging() {
        return swinging;
    }

    /** A swing or an equip pull-out. */
    public boolean busy() {
        return swinging || pullingOut;
    }

    /**
     * Whether the trail currently samples: a real swing, a demo, or the equip draw (first-person only).
     */
    public boolean recordsTrail(TrailSpace view) {
        // The equip draw samples only in first-person view; in world space only swings and demos
        // record.
        return swinging || demo || (pullingOut && view == TrailSpace.FIRST_PERSON);
    }

    public boolean isBetterCombatAttack() {
        // 0 means no window. The end is compared against TrailClock, so a pause stretches the
        // window.
        return betterCombatEnd != 0 && TrailClock.now() < betterCombatEnd;
    }

    public boolean isDemoOnly() {
        // Only true when neither a real swing nor a draw overlaps the demo.
        return demo && !swinging && !pullingOut;
    }

    /**
     * Whether world-space state fill is being captured: swings, demos, and the particle idle/draw
     * visuals -- never the equip draw.
     */
    public boolean capturingWorld() {
        return swinging || demo || idleActive || drawPending;
    }

    /**
     * The trail keeps its colour and intensity, and the entityId and lastSeenTick fields are not
     * touched.
     */
    void reset() {
        trail.clear();
        idle.clear();
        idleActive = false;
        drawPending = false;
        swinging = false;
        pullingOut = false;
        pullOutTicks = 0;
        sawEquipLowered = false;
        stillTicks = 0;
        lastItem = null;
        lastSlot = -1;
        initialized = false;
        useSwing = false;
        swingStrength = 1f;
        fallbackSwingEnd = 0;
        swingCalled = false;
        demo = false;
        betterCombatStart = 0;
        betterCombatEnd = 0;
        epicFightPatch = null;
        epicFightAnimation = null;
        epicFightWindows = null;
    }
}
