// Stand-in for Epic Fight's AttackAnimation: an animation with attack phases (wind-up end, recovery start, hand).
package yesman.epicfight.api.animation.types;

import net.minecraft.world.InteractionHand;

public class AttackAnimation extends StaticAnimation {
    /** One strike: it hits from {@code antic} to {@code recovery} seconds into the animation. */
    public static class Phase {
        public final float antic;
        public final float recovery;
        public final InteractionHand hand;

        public Phase(float antic, float recovery, InteractionHand hand) {
            this.antic = antic;
            this.recovery = recovery;
            this.hand = hand;
        }
    }

    public final Phase[] phases;

    public AttackAnimation(String name, float totalTime, Phase... phases) {
        super(name, totalTime);
        this.phases = phases;
    }
}
