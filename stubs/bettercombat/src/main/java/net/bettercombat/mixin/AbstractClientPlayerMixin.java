// Stand-in for Better Combat's player mixin: adds playAttackAnimation to the client player, which plays the attack.
package net.bettercombat.mixin;

import net.bettercombat.client.PlayerAttackAnimatable;
import net.bettercombat.logic.AnimatedHand;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.InteractionHand;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(AbstractClientPlayer.class)
public abstract class AbstractClientPlayerMixin implements PlayerAttackAnimatable {
    /** The attack animation moves the arm as the vanilla swing would. */
    @Override
    public void playAttackAnimation(String animationName, AnimatedHand hand, float length, float upswing) {
        ((AbstractClientPlayer) (Object) this).swing(hand == AnimatedHand.OFF_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
    }
}
