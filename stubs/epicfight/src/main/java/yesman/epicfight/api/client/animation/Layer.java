// Stand-in for Epic Fight's animation Layer: where animations are played on an entity.
package yesman.epicfight.api.client.animation;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class Layer {
    public final AnimationPlayer animationPlayer = new AnimationPlayer();

    /**
     * transitionTime is ignored here; Epic Fight blends into next over that time.
     */
    public void playAnimation(AssetAccessor<? extends StaticAnimation> next, LivingEntityPatch<?> entityPatch, float transitionTime) {
        animationPlayer.play(next);
    }

    public void playAnimationInstantly(AssetAccessor<? extends StaticAnimation> next, LivingEntityPatch<?> entityPatch) {
        animationPlayer.play(next);
    }
}
