package dev.syviria.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.syviria.render.BladeCapture;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets the held-item render pass with {@code BladeCapture}'s begin/end calls so
 * the capture knows which entity, hand, item and display context the current draw
 * belongs to.
 */
@Mixin(ItemInHandRenderer.class)
abstract class ItemInHandRendererMixin {

    // Only players holding a non-empty stack get their entity id; everything else is tagged -1.
    @Inject(method = "renderItem", at = @At("HEAD"))
    private void syviria$beginItem(LivingEntity entity, ItemStack itemStack, ItemDisplayContext displayContext,
            boolean leftHand, PoseStack poseStack, MultiBufferSource buffer, int combinedLight, CallbackInfo ci) {
        boolean real = entity instanceof Player && !itemStack.isEmpty();
        // leftHand names the physical arm; for a left-handed entity the left hand is the main
        // hand, so mainHand is true.
        boolean mainHand = (leftHand ? HumanoidArm.LEFT : HumanoidArm.RIGHT) == entity.getMainArm();
        // The item and context are passed even when the id is -1, so an empty stack still reports
        // its item.
        BladeCapture.beginItem(real ? entity.getId() : -1, mainHand, itemStack.getItem(), displayContext);
    }

    /**
     * RETURN matches every return point, so endItem closes each beginItem opened at HEAD.
     */
    @Inject(method = "renderItem", at = @At("RETURN"))
    private void syviria$endItem(CallbackInfo ci) {
        BladeCapture.endItem();
    }
}
