// Stand-in for Better Combat's PlayerAttackAnimatable: what its mixin adds to the client player.
package net.bettercombat.client;

import net.bettercombat.logic.AnimatedHand;

public interface PlayerAttackAnimatable {
    void playAttackAnimation(String animationName, AnimatedHand hand, float length, float upswing);
}
