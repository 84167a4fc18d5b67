// Stand-in for Epic Fight's AnimationPlayer: plays one animation, counting its elapsed seconds.
package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

import org.jspecify.annotations.Nullable;

public class AnimationPlayer {
    private @Nullable AssetAccessor<? extends StaticAnimation> animation;
    private @Nullable AssetAccessor<? extends StaticAnimation> realAnimation;
    private float elapsedTime;

    public void play(AssetAccessor<? extends StaticAnimation> next) {
        animation = next;
        realAnimation = next;
        elapsedTime = 0f;
    }

    public void tick(float seconds) {
        if (animation != null && !isEnd()) elapsedTime += seconds;
    }

    public float getElapsedTime() { return elapsedTime; }
    public boolean isEnd() { return animation == null || elapsedTime >= animation.get().totalTime; }
    public @Nullable AssetAccessor<? extends StaticAnimation> getAnimation() { return animation; }
    public @Nullable AssetAccessor<? extends StaticAnimation> getRealAnimation() { return realAnimation; }
}
