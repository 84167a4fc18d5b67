// Stand-in for Epic Fight's Animations registry: the sword's first auto attack.
package yesman.epicfight.gameasset;

import net.minecraft.world.InteractionHand;

import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

public final class Animations {
    /** A registered animation, named by its id. */
    public record Accessor<T>(String id, T get) implements AssetAccessor<T> {
        @Override
        public String toString() {
            return id;
        }
    }

    public static final AssetAccessor<AttackAnimation> SWORD_AUTO1 = new Accessor<>("epicfight:biped/combat/sword_auto1",
            new AttackAnimation("sword_auto1", 0.8f, new AttackAnimation.Phase(0.1f, 0.45f, InteractionHand.MAIN_HAND)));

    private Animations() {
    }
}
