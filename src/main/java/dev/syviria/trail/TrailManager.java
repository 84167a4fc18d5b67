package dev.syviria.trail;

import dev.syviria.compat.BetterCombat;
import dev.syviria.compat.EpicFight;
import dev.syviria.compat.ShaderPacks;
import dev.syviria.config.TrailConfig;
import dev.syviria.profile.TrailProfile;
import dev.syviria.profile.TrailProfiles;
import dev.syviria.render.BladeCapture;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Per-player trail state, updated every client tick, plus the swing and attack hooks for the local player. Other
 * players' states are pooled and dropped once they are out of range or gone.
 */
public final class TrailManager {
  /** Longest a pull-out trail lasts, in ticks. */
  private static final int MAX_PULL_OUT_TICKS = 40;
  /** Settle check: the tip counts as still when it moves less than this per tick, for this many ticks in a row. */
  private static final double STILL_DISTANCE = 0.01;
  /**
   * Compared squared, so the limit is 0.0001 on the squared per-tick distance.
   */
  private static final int STILL_TICKS = 3;
  /** Ticks a draw runs before it may count as settled. */
  private static final int MIN_DRAW_TICKS = 6;

  /**
   * The local state never enters OTHERS or the pool; it is only reset.
   */
  private static final PlayerTrailState LOCAL = new PlayerTrailState();
  private static final Int2ObjectOpenHashMap<PlayerTrailState> OTHERS = new Int2ObjectOpenHashMap<>();
  /** The same states as {@link #OTHERS}, as a list for iteration. */
  private static final List<PlayerTrailState> OTHER_LIST = new ArrayList<>();
  private static final ArrayDeque<PlayerTrailState> POOL = new ArrayDeque<>();
  private static int tickCounter;

  /** Set while an item use is being started; the next swing is then marked as a use swing. Reset every tick. */
  private static boolean inItemUse;
  /** The attack strength while an attack is being handled; negative outside. */
  private static float attackStrength = -1.0f;
  /** Counts local swing calls, so {@link #endAttack} can tell whether an attack swung. */
  private static int swingCalls;
  /**
   * -1 means no attack is waiting for a swing-call check.
   */
  private static int attackSwingCalls = -1;

  private TrailManager() {}

  /**
   * Client tick: advances the trail clock and updates the local player and, if enabled, nearby other players.
   */
  public static void tick(Minecraft minecraft) {
    TrailClock.tick(minecraft);
    ShaderPacks.update();
    // Per-attack and per-use flags last at most one tick.
    inItemUse = false;
    attackStrength = -1.0f;
    attackSwingCalls = -1;

    LocalPlayer player = minecraft.player;
    ClientLevel level = minecraft.level;
    TrailConfig config = TrailConfig.INSTANCE;
    // Without a player, a level or the mod enabled, every state is dropped, so nothing stale draws
    // on return.
    if (player == null || level == null || !config.enabled) {
      LOCAL.reset();
      releaseAllOthers();
      return;
    }

    // Only the local player passes a real slot. Others pass -1, so slot changes and pull-outs
    // apply only locally.
    update(LOCAL, player, player.getInventory().getSelectedSlot());

    if (!config.otherPlayers) {
      releaseAllOthers();
      return;
    }
    // This tick's mark: any state not stamped with it below was not seen and is released.
    tickCounter++;
    double maxDistance = config.otherPlayersDistance;
    for (AbstractClientPlayer other : level.players()) {
      if (other == player) {
        continue;
      }
      // A distance of zero or less means no limit. The test is squared, so 64 blocks compares
      // against 4096.
      if (maxDistance > 0.0 && other.distanceToSqr(player) > maxDistance * maxDistance) {
        continue;
      }
      PlayerTrailState state = OTHERS.get(other.getId());
      if (state == null) {
        // Pooled states were reset in release before pooling, so a reused one starts clean.
        state = POOL.isEmpty() ? new PlayerTrailState() : POOL.pop();
        state.entityId = other.getId();
        OTHERS.put(other.getId(), state);
        OTHER_LIST.add(state);
      }
      state.lastSeenTick = tickCounter;
      update(state, other, -1);
    }
    // Backwards, because release removes by index.
    for (int i = OTHER_LIST.size() - 1; i >= 0; i--) {
      PlayerTrailState state = OTHER_LIST.get(i);
      if (state.lastSeenTick != tickCounter) {
        release(i);
      }
    }
  }

  private static void update(PlayerTrailState state, Player player, int slot) {
    TrailConfig config = TrailConfig.INSTANCE;
    ItemStack held = player.getMainHandItem();
    Item item = held.getItem();
    boolean eligible = TrailItems.isTrailItem(held);

    // Item or slot change: re-arm the pull-out and start a fresh ribbon.
    if (state.initialized && (item != state.lastItem || slot != state.lastSlot)) {
      // The draw effect is local-only; the pull-out needs a real slot, which only the local player has.
      TrailProfile drawn = TrailProfiles.active();
      state.drawPending =
          state == LOCAL
              && eligible
              && config.enabled
              && config.impactEffects
              && drawn != null
              && drawn.draw.length > 0;
      state.pullingOut = slot >= 0 && eligible && config.pullOutTrail;
      state.pullOutTicks = state.pullingOut ? MAX_PULL_OUT_TICKS : 0;
      state.sawEquipLowered = false;
      state.stillTicks = 0;
      state.trail.clear();
    } else if (state.pullingOut) {
      // The pull-out ends at the tick cap or once the draw has settled.
      if (--state.pullOutTicks <= 0 || drawHasSettled(state)) {
        state.pullingOut = false;
      }
    }
    state.lastItem = item;
    state.lastSlot = slot;
    state.initialized = true;

    boolean epicFight = isEpicFightStrike(state);
    if (epicFight) {
      EpicFight.reportStrike(state == LOCAL, eligible, config.swingTrail);
    }
    boolean modAttack = isBetterCombatAttack(state) || epicFight;
    boolean vanillaSwing = isMainHandSwing(player);
    // For the local player, a swing call keeps counting as a swing until its fallback deadline, even when no
    // vanilla swing is showing.
    boolean mainHandSwing = vanillaSwing;
    if (state == LOCAL) {
      if (vanillaSwing) {
        // A real swing is showing: drop the fallback deadline.
        state.fallbackSwingEnd = 0;
      } else if (TrailClock.now() < state.fallbackSwingEnd) {
        mainHandSwing = true;
        // Count only eligible swings.
        if (eligible) {
          SwingDiagnostics.reportFallback();
        }
      }
    }
    boolean wasSwinging = state.swinging;
    // With attackSwingsOnly, the local player's swings from item use draw no trail.
    state.swinging =
        eligible && config.swingTrail && (modAttack || mainHandSwing && !(config.attackSwingsOnly && state == LOCAL && state.useSwing));
    if (state.swingCalled) {
      state.swingCalled = false;
      if (eligible) {
        SwingDiagnostics.reportSwing(item, vanillaSwing, state.useSwing, state.swinging);
      }
    }
    // A new swing on a lingering profile drops points older than the main lifetime.
    if (state.swinging && !wasSwinging) {
      TrailProfile profile = TrailProfiles.active();
      if (profile != null && profile.linger > 0.0f) {
        state.trail.prune(TrailClock.now(), TrailProfiles.mainLifetimeNanos());
      }
    }
    state.demo = state == LOCAL && TrailDemo.isActive() && eligible && config.swingTrail;
    // Idle effect: on while the held item is eligible and the profile has idle frames; a finished idle effect is
    // cleared once it is no longer wanted.
    TrailProfile active = TrailProfiles.active();
    state.idleActive = eligible
        && config.enabled
        && config.look.idleStrength > 0.0f
        && active != null
        && active.idle.length > 0
        && (state == LOCAL || config.idleEffectOthers);
    // lastBirth 0 means the idle effect never started. A running one is left to finish.
    if (!state.idleActive && state.idle.lastBirth != 0 && !state.idle.active(TrailClock.now())) {
      state.idle.clear();
    }

    // Color and intensity are only updated while something is drawing.
    if (state.swinging || state.pullingOut || state.demo || state.idleActive) {
      // While nothing draws, the previous color and intensity stay.
      state.trail.setColor(TrailItems.color(held));
      state.trail.setIntensity(
          config.cooldownIntensity && state.swinging && state == LOCAL ? state.swingStrength : 1.0f);
    }
  }

  /**
   * Better Combat attack: the trail draws from half the upswing until the end of the attack, both given in ticks.
   */
  public static void onBetterCombatAttack(AbstractClientPlayer player, float length, float upswing) {
    LocalPlayer local = Minecraft.getInstance().player;
    PlayerTrailState state = player == local ? LOCAL : OTHERS.get(player.getId());
    BetterCombat.reportAttack(state == LOCAL, TrailItems.isTrailItem(player.getMainHandItem()),
        TrailConfig.INSTANCE.swingTrail, length, upswing);
    // The attack is reported even for players with no state, i.e. those out of range.
    if (state == null) {
      return;
    }
    long now = TrailClock.now();
    float ticks = Math.max(0.0f, length);
    // For example, length 10 ticks and upswing 0.4 start the trail 10·0.4·0.5 = 2 ticks from now
    // and end it 10 ticks from now.
    state.betterCombatStart = now + (long) (ticks * Math.clamp(upswing, 0.0f, 1.0f) * 0.5f * TrailClock.NANOS_PER_TICK);
    state.betterCombatEnd = now + (long) (ticks * TrailClock.NANOS_PER_TICK);
    if (state == LOCAL) {
      LOCAL.useSwing = false;
      LOCAL.swingStrength = 1.0f;
    }
  }

  /**
   * Epic Fight animation start: stores the animation's strike windows for the player, if it has any.
   */
  public static void onEpicFightAnimation(Object entityPatch, Object animation) {
    AbstractClientPlayer player = EpicFight.player(entityPatch);
    if (player == null) {
      return;
    }
    float[] windows = EpicFight.strikeWindows(animation);
    boolean local = player == Minecraft.getInstance().player;
    EpicFight.reportAnimation(animation, local, windows);
    if (windows == null) {
      return;
    }
    PlayerTrailState state = local ? LOCAL : OTHERS.get(player.getId());
    if (state == null) {
      return;
    }
    state.epicFightPatch = entityPatch;
    state.epicFightAnimation = animation;
    state.epicFightWindows = windows;
    if (state == LOCAL) {
      // As with Better Combat, the attack counts at full strength and not as an item use.
      LOCAL.useSwing = false;
      LOCAL.swingStrength = 1.0f;
    }
  }

  /**
   * Whether the player is inside one of the current animation's strike windows; forgets the animation once it has
   * ended.
   */
  private static boolean isEpicFightStrike(PlayerTrailState state) {
    float[] windows = state.epicFightWindows;
    if (windows == null) {
      return false;
    }
    float elapsed = EpicFight.elapsed(state.epicFightPatch, state.epicFightAnimation);
    // Checked first, so this answer neither drops the windows nor is tested against them.
    if (elapsed == EpicFight.BLENDING) {
      return false; // No answer this time: keep the windows.
    }
    if (elapsed < 0.0f) {
      state.epicFightPatch = null;
      state.epicFightAnimation = null;
      state.epicFightWindows = null;
      return false;
    }
    // Windows are [start, end) pairs; a trailing odd value is ignored.
    for (int i = 0; i + 1 < windows.length; i += 2) {
      if (elapsed >= windows[i] && elapsed < windows[i + 1]) {
        return true;
      }
    }
    return false;
  }

  private static boolean isBetterCombatAttack(PlayerTrailState state) {
    // 0 means no Better Combat attack was recorded.
    if (state.betterCombatEnd == 0) {
      return false;
    }
    long now = TrailClock.now();
    return now >= state.betterCombatStart && now < state.betterCombatEnd;
  }

  /** Set while an item use is being started; reset every tick. */
  public static void setInItemUse(boolean using) {
    inItemUse = using;
  }

  /** Records the attack strength while an attack is being handled; -1 outside. */
  public static void setInAttack(boolean attacking) {
    LocalPlayer player = Minecraft.getInstance().player;
    attackStrength = attacking && player != null ? player.getAttackStrengthScale(0.5f) : -1.0f;
  }

  /**
   * Start of an attack input: notes whether this attack should swing an eligible item, so {@link #endAttack} can
   * report a missing swing call.
   */
  public static void beginAttack(Minecraft minecraft, int missTime) {
    setInAttack(true);
    LocalPlayer player = minecraft.player;
    // Mirrors the conditions under which an attack should swing. The player null check here keeps
    // the next line from dereferencing null, since it short-circuits.
    boolean swings = player != null && missTime <= 0 && minecraft.hitResult != null && !player.isHandsBusy()
        && !player.isSpectator() && TrailItems.isTrailItem(player.getMainHandItem());
    swings = swings && !player.cannotAttackWithItem(player.getMainHandItem(), 0);
    // Snapshot of the count. If endAttack sees it unchanged, no swing call happened during the
    // attack.
    attackSwingCalls = swings ? swingCalls : -1;
  }

  public static void endAttack() {
    setInAttack(false);
    if (attackSwingCalls >= 0 && swingCalls == attackSwingCalls) {
      SwingDiagnostics.reportNoSwingCall();
    }
    attackSwingCalls = -1;
  }

  public static void onLocalSwing(LocalPlayer player, int durationTicks) {
    LOCAL.useSwing = inItemUse;
    // Prefers the strength captured while the attack was handled over the current value; either is
    // clamped to [0, 1].
    LOCAL.swingStrength = Math.clamp(
        attackStrength >= 0.0f ? attackStrength : player.getAttackStrengthScale(0.5f), 0.0f, 1.0f);
    LOCAL.swingCalled = true;
    // The swing keeps counting as one until a tick after its duration.
    LOCAL.fallbackSwingEnd = TrailClock.now() + (durationTicks + 1) * TrailClock.NANOS_PER_TICK;
    swingCalls++;
  }

  /**
   * First-person equip progress: the pull-out ends once the equip animation has lowered the item and raised it
   * again.
   */
  public static void onFirstPersonEquipProgress(ItemStack shown, float inverseArmHeight) {
    if (LOCAL.pullingOut && shown.getItem() == LOCAL.lastItem) {
      // The item counts as lowered above 0.001. Returning to 0.001 or less afterwards ends the
      // pull-out.
      if (inverseArmHeight > 0.001f) {
        LOCAL.sawEquipLowered = true;
      } else if (LOCAL.sawEquipLowered) {
        LOCAL.pullingOut = false;
      }
    }
  }

  /** Whether the rendered item is the one the state last saw held. */
  public static boolean isCurrentItem(PlayerTrailState state, Item rendered) {
    return rendered == state.lastItem;
  }

  public static @Nullable PlayerTrailState stateFor(int entityId) {
    LocalPlayer player = Minecraft.getInstance().player;
    return player != null && player.getId() == entityId ? LOCAL : OTHERS.get(entityId);
  }

  /**
   * Capture target for first-person rendering: the local player's state while it captures in first person.
   */
  public static @Nullable PlayerTrailState captureTargetFirstPerson(int entityId) {
    LocalPlayer player = Minecraft.getInstance().player;
    if (player == null || player.getId() != entityId || !LOCAL.capturingFirstPerson()) {
      return null;
    }
    return LOCAL;
  }

  /**
   * Capture target for world rendering. In first person, the local player is skipped when the hand pass already
   * drew the held item.
   */
  public static @Nullable PlayerTrailState captureTarget(int entityId) {
    Minecraft minecraft = Minecraft.getInstance();
    LocalPlayer player = minecraft.player;
    if (player != null && player.getId() == entityId) {
      boolean firstPerson = minecraft.options.getCameraType().isFirstPerson();
      // In third person the local player always captures here when capturing world-space. In first
      // person it captures only if the hand pass did not draw the item.
      return LOCAL.capturingWorld() && (!firstPerson || !BladeCapture.handPassDrewHeldItem()) ? LOCAL : null;
    }
    PlayerTrailState state = OTHERS.get(entityId);
    return state != null && state.capturingWorld() ? state : null;
  }

  public static PlayerTrailState local() {
    return LOCAL;
  }

  public static List<PlayerTrailState> others() {
    return OTHER_LIST;
  }

  private static boolean hasWorldIdle(PlayerTrailState state, long now) {
    return state.idle.space == TrailSpace.WORLD && state.idle.active(now);
  }

  /**
   * Prunes every trail and reports whether any world-space trail or idle effect is left to draw.
   */
  public static boolean pruneAll(long now) {
    long lifetime = TrailProfiles.lifetimeNanos();
    LOCAL.trail.prune(now, lifetime);
    // The local player is included in the result as well as the others.
    boolean any = isDrawableWorld(LOCAL.trail) || hasWorldIdle(LOCAL, now);
    int n = OTHER_LIST.size();
    for (int i = 0; i < n; i++) {
      PlayerTrailState state = OTHER_LIST.get(i);
      state.trail.prune(now, lifetime);
      any |= isDrawableWorld(state.trail) || hasWorldIdle(state, now);
    }
    return any;
  }

  private static boolean isDrawableWorld(Trail trail) {
    // Two points are the least that form a segment.
    return trail.size() >= 2 && trail.space() == TrailSpace.WORLD;
  }

  /**
   * Whether the first-person draw has stopped moving, judged by the newest tip point. Not used once the equip
   * animation has been seen lowering the item.
   */
  private static boolean drawHasSettled(PlayerTrailState state) {
    if (state.sawEquipLowered || state.trail.isEmpty() || state.trail.space() != TrailSpace.FIRST_PERSON) {
      return false;
    }
    TrailPoint head = state.trail.get(0);
    double dx = head.tipX - state.lastTipX;
    double dy = head.tipY - state.lastTipY;
    double dz = head.tipZ - state.lastTipZ;
    state.lastTipX = head.tipX;
    state.lastTipY = head.tipY;
    state.lastTipZ = head.tipZ;
    // Counts consecutive still ticks.
    state.stillTicks = dx * dx + dy * dy + dz * dz < STILL_DISTANCE * STILL_DISTANCE ? state.stillTicks + 1 : 0;
    // Needs a minimum draw time and a few still ticks in a row.
    return MAX_PULL_OUT_TICKS - state.pullOutTicks >= MIN_DRAW_TICKS && state.stillTicks >= STILL_TICKS;
  }

  private static boolean isMainHandSwing(LivingEntity entity) {
    LivingEntity.SwingDescription swing = entity.getCurrentSwing();
    return swing != null && swing.hand() == InteractionHand.MAIN_HAND;
  }

  private static void release(int listIndex) {
    // Removed from both collections and reset before pooling, so a reused state carries nothing
    // over.
    PlayerTrailState state = OTHER_LIST.remove(listIndex);
    OTHERS.remove(state.entityId);
    state.reset();
    POOL.push(state);
  }

  private static void releaseAllOthers() {
    for (int i = OTHER_LIST.size() - 1; i >= 0; i--) {
      release(i);
    }
  }
}
