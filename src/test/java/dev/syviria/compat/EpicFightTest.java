/*
 * Checks that, with Epic Fight present, the local trail follows Epic Fight's attack. Sampling goes
 * on past the vanilla swing while inside the strike window read from the animation, and stops
 * after that window ends.
 */
package dev.syviria.compat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.syviria.TestGame;
import dev.syviria.trail.TrailManager;

import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import yesman.epicfight.gameasset.Animations;

/** Job 15: Epic Fight's attack animation drives the trail inside its strike windows, with Epic Fight's stand-in present. */
class EpicFightTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
        TestGame.join(Items.DIAMOND_SWORD);
    }

    @Test
    void theTrailDrawsInsideTheStrikeWindows() {
        assertTrue(EpicFight.isLoaded(), "the Swings tab notes Epic Fight");
        // SWORD_AUTO1's strike window runs from 0.1 to 0.5, checked to within a millionth.
        assertArrayEquals(new float[] {0.1f, 0.5f}, EpicFight.strikeWindows(Animations.SWORD_AUTO1), 1e-6f);
        TestGame.client.mouseHandler.click(0, 0);
        TestGame.frames(2);
        assertTrue(TrailManager.local().isEpicFightAttack());
        // Nine ticks after the click is 0.45 s at 20 ticks per second, inside the window. Three
        // more ticks make 0.6 s, past its 0.5 end.
        TestGame.frames(7);
        assertTrue(TestGame.sampledThisTick(), "0.45 s in: the vanilla swing is over, the strike window is not");
        TestGame.frames(3);
        assertFalse(TestGame.sampledThisTick(), "past the window's end");
    }
}
