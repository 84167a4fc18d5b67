/*
 * Boots with animated_flame as the profile and the welcome already shown. The player holds a
 * diamond sword in slot 0 and an iron sword in slot 1, and a zombie stands at z = 2. Tests read
 * the IdleParticles and ImpactEffects arrays directly and count the quads in each frame's custom
 * submissions, pass by pass. After each test, lookAway sets the hit result to a miss and runs 25
 * ticks.
 */
package dev.syviria.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.syviria.TestGame;
import dev.syviria.config.TrailConfig;
import dev.syviria.profile.TrailProfile;
import dev.syviria.profile.TrailProfiles;
import dev.syviria.trail.IdleParticles;
import dev.syviria.trail.TrailClock;
import dev.syviria.trail.TrailManager;

import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

/** Job 8: idle, draw-in and impact particles, through the packets and the frame. */
class EffectsTest {
    private static Zombie zombie;

    @BeforeAll
    static void boot() {
        TestGame.boot("config/syviria.json", "{\"look\": {\"profile\": \"syviria:animated_flame\"}, \"welcomeShown\": true}");
        LocalPlayer player = TestGame.join(Items.DIAMOND_SWORD);
        player.getInventory().setItem(1, new ItemStack(Items.IRON_SWORD));
        zombie = TestGame.client.level.addEntity(new Zombie());
        zombie.setPos(0, 0, 2);
    }

    @AfterEach
    void lookAway() {
        TestGame.client.hitResult = new HitResult(HitResult.Type.MISS);
        TestGame.frames(25);
    }

    /**
     * Counts slots born less than a second ago whose emitter index is at or past the profile's
     * idle emitter count when drawIn is true, or below it when drawIn is false. A birth of 0 is
     * never counted.
     */
    private static long live(IdleParticles p, boolean drawIn) {
        int idle = TrailProfiles.active().idle.length;
        long now = TrailClock.now();
        return IntStream.range(0, IdleParticles.CAPACITY)
                .filter(k -> p.birth[k] != 0L && (p.emitter[k] >= idle) == drawIn && now - p.birth[k] < 1_000_000_000L).count();
    }

    /**
     * Treats every four vertices as one quad and sums the quads over a pass's submissions.
     */
    private static int quads(SubmitNodeCollector frame, String pass) {
        return TestGame.drawn(frame).stream().filter(s -> s.pass().equals(pass)).mapToInt(s -> s.vertices().size() / 4).sum();
    }

    /**
     * Counts every slot with a nonzero birth, whatever its age.
     */
    private static int liveImpacts() {
        return (int) Arrays.stream(ImpactEffects.BIRTH).filter(birth -> birth != 0L).count();
    }

    @Test
    void idleAndDrawInParticlesAlongTheHeldBlade() {
        SubmitNodeCollector frame = TestGame.frames(10);
        assertTrue(live(TrailManager.local().idle, false) > 0, "idle particles spawn while the trail item is held");
        assertTrue(quads(frame, "hand") > 0, "and are drawn in the hand pass");

        // The key is pressed and never released, yet after four ticks exactly one draw-in burst,
        // of the first draw emitter's count, is live.
        TestGame.client.keyboardHandler.keyPress(31, 0);
        TestGame.frames(4);
        assertEquals(TrailProfiles.active().draw[0].count, live(TrailManager.local().idle, true), "one draw-in burst");
    }

    @Test
    void hitsAndCritsBurstAtTheTargetAndDieAfterTheirLife() {
        TrailProfile profile = TrailProfiles.active();
        ImpactEffects.profile = null;
        // Aiming at the zombie makes the click a hit on it.
        TestGame.client.hitResult = new EntityHitResult(zombie);
        TestGame.client.mouseHandler.click(0, 0);
        SubmitNodeCollector frame = TestGame.frames(2);
        assertEquals(profile.hit[0].count, liveImpacts());
        assertTrue(quads(frame, "level") >= profile.hit[0].count, "the burst is drawn in the level pass");
        List<SubmitNodeCollector.Vertex> burst = TestGame.drawn(frame).stream().filter(s -> s.pass().equals("level"))
                .flatMap(s -> s.vertices().stream()).toList();
        LocalPlayer player = TestGame.client.player;
        // Vertices are camera-relative, so each expected value is the zombie's position minus the
        // player's, plus 1.62 on y. The burst must centre, within 0.2, on the zombie's x and z and
        // on 0.55 of its height.
        assertEquals(zombie.getX() - player.getX(), burst.stream().mapToDouble(v -> v.x()).average().orElseThrow(), 0.2);
        assertEquals(zombie.getY() + zombie.getBbHeight() * 0.55 - player.getY() - 1.62,
                burst.stream().mapToDouble(v -> v.y()).average().orElseThrow(), 0.2, "at the target's middle, camera-relative");
        assertEquals(zombie.getZ() - player.getZ(), burst.stream().mapToDouble(v -> v.z()).average().orElseThrow(), 0.2);

        TestGame.frames(20);
        // nextAttackCrits is cleared right after this swing, so later clicks are plain hits.
        TestGame.client.nextAttackCrits = true;
        TestGame.client.mouseHandler.click(0, 0);
        TestGame.frames(2);
        TestGame.client.nextAttackCrits = false;
        // liveImpacts ignores age, so the first hit's burst still counts. With the crit's hit and
        // crit emitters, that makes two hit bursts plus one crit burst.
        assertEquals(2 * profile.hit[0].count + profile.crit[0].count, liveImpacts(), "a crit adds the hit and the crit emitters");

        TestGame.frames(20);
        // Twenty more ticks later, the level pass draws no quads.
        assertEquals(0, quads(TestGame.frames(1), "level"), "particles die after their life");
    }

    @Test
    void impactsOfAProfileWithoutKeyColourTakeTheLocalTrailColour() {
        // A profile with one layer and a hit emitter of four hanging particles, and no colour of
        // its own, is parsed directly rather than loaded from resources.
        TrailProfile plain = TrailProfile.parse(Identifier.parse("test:plain"),
                JsonParser.parseString("{\"layers\": [{}], \"hit\": [{\"motion\": \"hang\", \"count\": 4, \"life\": 1}]}")
                        .getAsJsonObject(), LoggerFactory.getLogger("test"));
        ImpactEffects.burst(plain, false, 0, 1, 2);
        int trailRgb = TrailManager.local().trail.color() & 0xFFFFFF;
        // Every level-pass vertex, with alpha masked off, must share the local trail's RGB.
        List<Integer> colours = TestGame.drawn(TestGame.frames(1)).stream().filter(s -> s.pass().equals("level"))
                .flatMap(s -> s.vertices().stream()).map(v -> v.color() & 0xFFFFFF).distinct().toList();
        assertEquals(List.of(trailRgb), colours);
    }

    @Test
    void lowDetailHalvesBurstsTheSwitchStopsThemAndTheRingOverwritesItsOldest() {
        TrailConfig config = TrailConfig.INSTANCE;
        TrailProfile profile = TrailProfiles.active();
        int count = profile.hit[0].count;
        // Clearing BIRTH empties the ring so that the counts start from zero.
        Arrays.fill(ImpactEffects.BIRTH, 0L);
        config.lowDetail = true;
        // With lowDetail on, a burst of count particles fills count / 2 slots, using integer
        // division.
        ImpactEffects.burst(profile, false, 0, 0, 0);
        assertEquals(count / 2, liveImpacts());
        config.lowDetail = false;

        // With impactEffects off, a hit on the zombie adds no slots, so the total stays at count /
        // 2.
        config.impactEffects = false;
        TestGame.client.hitResult = new EntityHitResult(zombie);
        TestGame.client.mouseHandler.click(0, 0);
        TestGame.frames(2);
        assertEquals(count / 2, liveImpacts(), "impact effects off: no burst");
        config.impactEffects = true;

        // bursts × count is always more than CAPACITY, because CAPACITY / count rounds down before
        // one is added, so the ring must wrap.
        int bursts = ImpactEffects.CAPACITY / count + 1;
        // Each burst is placed at x = i, so X records which burst wrote each slot.
        for (int i = 1; i <= bursts; i++) ImpactEffects.burst(profile, false, i, 0, 0);
        assertEquals(ImpactEffects.CAPACITY, liveImpacts());
        assertEquals(0, Arrays.stream(ImpactEffects.X).filter(x -> x == 1).count(), "the first burst was overwritten");
        // The newest burst keeps all count of its slots.
        assertEquals(count, Arrays.stream(ImpactEffects.X).filter(x -> x == bursts).count());
    }
}
