/*
 * Checks that, with Better Combat present, a Syviria hook on AbstractClientPlayer keeps the local
 * trail sampling through Better Combat's whole attack rather than only the vanilla swing. It also
 * checks that the mod reads Better Combat's own trail setting. The world is joined once with a
 * diamond sword before the test.
 */
package dev.syviria.compat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.syviria.TestGame;
import dev.syviria.trail.TrailManager;

import java.util.Arrays;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 14: Better Combat's attack animation drives the trail, with Better Combat's stand-in on the class path. */
class BetterCombatTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
        TestGame.join(Items.DIAMOND_SWORD);
    }

    @Test
    void theHookFollowsBetterCombatsAttackWindow() throws Exception {
        assertTrue(BetterCombat.isLoaded());
        assertTrue(Arrays.stream(AbstractClientPlayer.class.getDeclaredMethods())
                .anyMatch(m -> m.getName().endsWith("syviria$onBetterCombatAttack")), "Syviria's hook sits on Better Combat's method");
        TestGame.client.mouseHandler.click(0, 0);
        TestGame.frames(2);
        // Two ticks after the click, the local trail must already mark the attack as a Better
        // Combat one.
        assertTrue(TrailManager.local().isBetterCombatAttack());
        // Sampling must still run ten ticks after the click and must have stopped by sixteen,
        // which brackets the 12.5-tick attack.
        TestGame.frames(8);
        assertTrue(TestGame.sampledThisTick(), "still sampling after the vanilla swing, inside the 12.5-tick attack");
        TestGame.frames(6);
        assertFalse(TestGame.sampledThisTick(), "the attack is over");

        assertTrue(BetterCombat.ownTrailsOn(), "the Swings tab notes Better Combat's own trails");
        // Writing Better Combat's config field directly shows that ownTrailsOn reads it each time
        // it is called.
        net.bettercombat.client.BetterCombatClientMod.config.isShowingWeaponTrails = false;
        assertFalse(BetterCombat.ownTrailsOn());
    }
}
