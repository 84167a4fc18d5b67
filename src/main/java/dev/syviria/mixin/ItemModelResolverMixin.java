package dev.syviria.mixin;

import dev.syviria.render.TrailItemTag;

import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Tags a living entity's resolved item render state with its owner, hand and item for blade capture. */
@Mixin(ItemModelResolver.class)
abstract class ItemModelResolverMixin {

    // Only players holding a non-empty stack get their entity id; everything else is tagged -1.
    @Inject(method = "updateForLiving", at = @At("RETURN"))
    private void syviria$tagOwner(ItemStackRenderState state, ItemStack itemStack, ItemDisplayContext displayContext,
            LivingEntity entity, CallbackInfo ci) {
        boolean real = entity instanceof Player && !itemStack.isEmpty();
        boolean leftHand = displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
        boolean mainHand = (leftHand ? HumanoidArm.LEFT : HumanoidArm.RIGHT) == entity.getMainArm();
        ((TrailItemTag) state).syviria$setOwner(real ? entity.getId() : -1, mainHand, itemStack.getItem());
    }
}
