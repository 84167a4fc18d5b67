// Stand-in for Epic Fight's ClientAnimator: an entity's animation layers, ticked with the game.
package yesman.epicfight.api.client.animation;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.asset.AssetAccessor;

import org.jspecify.annotations.Nullable;

public class ClientAnimator {
    public final Layer baseLayer = new Layer();

    /** The player running the animation, if the base layer is on it. */
    public @Nullable AnimationPlayer getPlayerFor(AssetAccessor<?> animation) {
        AnimationPlayer player = baseLayer.animationPlayer;
        return animation.equals(player.getAnimation()) || animation.equals(player.getRealAnimation()) ? player : null;
    }

    public void tick() {
        baseLayer.animationPlayer.tick(0.05f);
    }
}
