/*
 * Boots a test game holding a diamond sword with an iron axe in hotbar slot 1. It then starts
 * swings by mouse clicks, key presses or an animate packet, steps frames, and inspects
 * TrailManager's trails and the submissions that TestGame.drawn extracts from the last frame's
 * SubmitNodeCollector. Before each test the camera returns to first person and 20 frames run,
 * which the first test shows is long enough for an earlier trail to be pruned. Config fields
 * changed by a test are set back at its end, since all tests share TrailConfig.INSTANCE.
 */
package dev.syviria.trail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.syviria.TestGame;
import dev.syviria.compat.BetterCombat;
import dev.syviria.compat.EpicFight;
import dev.syviria.compat.Platform;
import dev.syviria.config.ItemOverrides;
import dev.syviria.config.TrailConfig;
import dev.syviria.config.TrailLook;

import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.HitResult;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 6 and 7: swing trails captured in the game's frame and drawn, in first person, third person and for others. */
class SwingTrailTest {
    private static LocalPlayer player;

    @BeforeAll
    static void boot() {
        TestGame.boot();
        player = TestGame.join(Items.DIAMOND_SWORD);
        player.getInventory().setItem(1, new ItemStack(Items.IRON_AXE));
    }

    @BeforeEach
    void settle() {
        TestGame.client.options.setCameraType(CameraType.FIRST_PERSON);
        TestGame.frames(20);
    }

    private static double length(double[] v) {
        return Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    }

    @Test
    void aSwingIsCapturedInFirstPersonAndDrawnInTheItemsColour() {
        // Rules out the Better Combat, Epic Fight and Iris paths, so the vanilla swing path is the
        // one under test.
        assertFalse(BetterCombat.isLoaded() || EpicFight.isLoaded() || Platform.isModLoaded("iris"), "no other mods here");
        TestGame.client.mouseHandler.click(0, 0);
        SubmitNodeCollector frame = TestGame.frames(3);
        Trail trail = TrailManager.local().trail;
        assertEquals(TrailSpace.FIRST_PERSON, trail.space());
        assertTrue(trail.size() >= 8, "one sample a frame");
        List<SubmitNodeCollector.Submission> drawn = TestGame.drawn(frame);
        assertEquals(1, drawn.size(), "classic is one ribbon layer");
        assertEquals("syviria_trail_additive", drawn.getFirst().renderType().name());
        // Four vertices per quad, one quad per pair of neighbouring samples, leaving out the
        // newest: 10 samples give 8 quads, so 32 vertices.
        assertEquals((trail.size() - 2) * 4, drawn.getFirst().vertices().size(), "a quad between samples drawn before this frame's one");
        // Alpha is masked off, and each vertex's colour must be the diamond sword's 0x4FF0E6.
        assertTrue(drawn.getFirst().vertices().stream().allMatch(v -> (v.color() & 0xFFFFFF) == 0x4FF0E6));

        assertEquals(0, TestGame.drawn(TestGame.frames(20)).size(), "the trail is pruned once its lifetime is over");
    }

    @Test
    void anItemSwitchDrawsThePullOut() {
        TestGame.client.keyboardHandler.keyPress(31, 0);
        TestGame.frames(4);
        assertTrue(TrailManager.local().trail.size() >= 2);
        assertEquals(0xDCDCE6, TrailManager.local().trail.color());
        TestGame.client.keyboardHandler.keyPress(30, 0);
        // Key 30 and 20 frames leave no trail behind for the tests that follow.
        TestGame.frames(20);
    }

    @Test
    void attackSwingsOnlyIgnoresUseSwingsAndCooldownDimsEarlySwings() {
        TrailConfig.INSTANCE.attackSwingsOnly = true;
        // A block target with button 1 makes a use swing rather than an attack, which
        // attackSwingsOnly must ignore.
        TestGame.client.hitResult = new HitResult(HitResult.Type.BLOCK);
        TestGame.client.mouseHandler.press(0, 0, 1);
        TestGame.client.mouseHandler.release(0, 0, 1);
        TestGame.frames(3);
        assertEquals(0, TrailManager.local().trail.size(), "a use swing draws nothing");
        TrailConfig.INSTANCE.attackSwingsOnly = false;
        // Later clicks need the miss target back to count as attacks.
        TestGame.client.hitResult = new HitResult(HitResult.Type.MISS);

        TrailConfig.INSTANCE.cooldownIntensity = true;
        TestGame.client.mouseHandler.click(0, 0);
        TestGame.frames(3);
        // Only three frames after the first attack, so this swing comes before the attack has
        // recharged.
        TestGame.client.mouseHandler.click(0, 0);
        TestGame.frames(2);
        assertTrue(TrailManager.local().trail.intensity() < 0.6f, "a swing before the attack recharged is weaker");
        TrailConfig.INSTANCE.cooldownIntensity = false;
    }

    /** The base and the base-to-tip vector of the newest blade sample of a swing with the diamond sword's override. */
    private static double[][] swingWith(String entry) throws Exception {
        // Rewrites the override file and reloads it; the 20 frames clear the previous swing, so
        // sample 0 belongs to this swing.
        TestGame.write("config/syviria-items.json", "{\"items\": {\"minecraft:diamond_sword\": " + entry + "}}");
        ItemOverrides.load();
        TestGame.frames(20);
        TestGame.client.mouseHandler.click(0, 0);
        TestGame.frames(2);
        TrailPoint p = TrailManager.local().trail.get(0);
        return new double[][] {{p.baseX, p.baseY, p.baseZ}, {p.tipX - p.baseX, p.tipY - p.baseY, p.tipZ - p.baseZ}};
    }

    @Test
    void itemOverridesReshapeTheCapturedBlade() throws Exception {
        double[][] plain = swingWith("{}");
        double[][] longer = swingWith("{\"lengthScale\": 2}");
        double[][] moved = swingWith("{\"offset\": [0, 8, 0]}");
        double[][] flipped = swingWith("{\"flip\": true}");
        // The override file is emptied before the assertions, so a failed assertion does not leave
        // an override for later tests.
        TestGame.write("config/syviria-items.json", "{\"items\": {}}");
        ItemOverrides.load();
        double size = length(plain[1]);
        assertEquals(2 * size, length(longer[1]), 0.01 * size);
        // An upward offset of 8 must move the base by more than a fifth of the blade length while
        // the length itself stays within 1%.
        assertTrue(length(new double[] {moved[0][0] - plain[0][0], moved[0][1] - plain[0][1], moved[0][2] - plain[0][2]}) > 0.2 * size,
                "the offset moves the blade");
        assertEquals(size, length(moved[1]), 0.01 * size);
        // A negative dot product means the flipped blade points roughly opposite to the plain one.
        assertTrue(plain[1][0] * flipped[1][0] + plain[1][1] * flipped[1][1] + plain[1][2] * flipped[1][2] < 0,
                "flip swaps the hilt and tip ends");
    }

    /** Sums over the first drawn layer of a fresh swing: the ribbon's width (each quad's first edge) and its alpha. */
    private static double[] swingWidthAndAlpha() {
        TestGame.frames(20);
        TestGame.client.mouseHandler.click(0, 0);
        List<SubmitNodeCollector.Vertex> v = TestGame.drawn(TestGame.frames(3)).getFirst().vertices();
        double width = 0, alpha = 0;
        // Steps one quad (4 vertices) at a time and adds the length of its first edge, vertex 0 to
        // vertex 1.
        for (int q = 0; q < v.size(); q += 4) {
            SubmitNodeCollector.Vertex a = v.get(q), b = v.get(q + 1);
            width += Math.sqrt(Math.pow(b.x() - a.x(), 2) + Math.pow(b.y() - a.y(), 2) + Math.pow(b.z() - a.z(), 2));
        }
        // >>> 24 takes the alpha byte unsigned, so alpha above 127 does not turn negative.
        for (SubmitNodeCollector.Vertex vertex : v) alpha += vertex.color() >>> 24;
        return new double[] {width, alpha};
    }

    @Test
    void everyLayerIsDrawnAndTheLookSetsWidthOpacityAndFade() {
        TrailLook look = TrailConfig.INSTANCE.look;
        look.profile = "syviria:neon";
        TestGame.frames(20);
        TestGame.client.mouseHandler.click(0, 0);
        assertEquals(2, TestGame.drawn(TestGame.frames(3)).size(), "neon's glow and ribbon layers");

        look.profile = "syviria:classic";
        double[] plain = swingWidthAndAlpha();
        look.trailWidth *= 2;
        look.opacity /= 2;
        double[] wideFaint = swingWidthAndAlpha();
        // Doubling the width and halving the opacity should scale the sums by 2 and 0.5.
        assertEquals(2, wideFaint[0] / plain[0], 0.01);
        assertEquals(0.5, wideFaint[1] / plain[1], 0.02);
        look.fadeCurve = TrailLook.FadeCurve.SLOW;
        assertTrue(swingWidthAndAlpha()[1] > 1.2 * wideFaint[1], "a slower fade keeps the older samples brighter");
        // The look was changed in place, so it is replaced with fresh defaults.
        TrailConfig.INSTANCE.look = TrailLook.defaults();
    }

    @Test
    void worldTrailsForTheLocalPlayerInThirdPersonAndForOthersInRange() {
        TestGame.client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        RemotePlayer other = new RemotePlayer();
        other.setPos(3, 0, 4);
        other.getInventory().setItem(0, new ItemStack(Items.GOLDEN_SWORD));
        TestGame.client.level.addEntity(other);
        TestGame.frames(1);
        TestGame.client.mouseHandler.click(0, 0);
        // Makes the remote player swing its main hand as a server packet would.
        TestGame.client.getConnection().handleAnimate(new ClientboundAnimatePacket(other.getId(), ClientboundAnimatePacket.SWING_MAIN_HAND));
        List<SubmitNodeCollector.Submission> drawn = TestGame.drawn(TestGame.frames(3));
        assertEquals(TrailSpace.WORLD, TrailManager.local().trail.space());
        assertEquals(1, TrailManager.others().size());
        assertEquals(2, drawn.size(), "the local and the other player's trail");
        // The second submission is the other player's; placed at x 3, its trail is expected within
        // a block of x 3 in camera-relative coordinates.
        SubmitNodeCollector.Vertex near = drawn.get(1).vertices().getFirst();
        assertEquals(3, near.x(), 1.0, "drawn camera-relative, beside the other player");
        // The golden sword's colour, 0xFFD94A.
        assertEquals(0xFFD94A, drawn.get(1).vertices().getFirst().color() & 0xFFFFFF);

        // The other player stands at (3, 0, 4), and a limit of 2 must drop its trail after one
        // frame.
        TrailConfig.INSTANCE.otherPlayersDistance = 2;
        TestGame.frames(1);
        assertEquals(0, TrailManager.others().size(), "beyond the distance limit");
        TrailConfig.INSTANCE.otherPlayersDistance = 0;
        TrailConfig.INSTANCE.otherPlayers = false;
        TestGame.frames(1);
        assertEquals(0, TrailManager.others().size());
        TrailConfig.INSTANCE.otherPlayers = true;
        TestGame.client.level.removeEntity(other.getId());
    }
}
