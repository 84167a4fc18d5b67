package dev.syviria.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.syviria.render.BladeCapture;
import dev.syviria.render.TrailItemTag;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stores trail owner tags on an item render state and brackets its submission with blade
 * capture, passing the state's {@link ItemDisplayContext}.
 */
@Mixin(ItemStackRenderState.class)
abstract class ItemStackRenderStateMixin implements TrailItemTag {

    /**
     * The vanilla field, passed to blade capture on every submit.
     */
    @Shadow ItemDisplayContext displayContext;

    /**
     * -1 means no owner.
     */
    @Unique private int syviria$ownerId = -1;
    /**
     * Meaningful only while an owner is set; clear() leaves it unchanged.
     */
    @Unique private boolean syviria$mainHand;
    @Unique private @Nullable Item syviria$item;

    @Override
    public int syviria$ownerId() {
        return syviria$ownerId;
    }

    @Override
    public boolean syviria$mainHand() {
        return syviria$mainHand;
    }

    @Override
    public @Nullable Item syviria$item() {
        return syviria$item;
    }

    @Override
    public void syviria$setOwner(int ownerId, boolean mainHand, @Nullable Item item) {
        syviria$ownerId = ownerId;
        syviria$mainHand = mainHand;
        syviria$item = item;
    }

    /** A reused render state must never carry a previous owner to an unrelated submission. */
    @Inject(method = "clear", at = @At("HEAD"))
    private void syviria$clearTag(CallbackInfo ci) {
        // mainHand is not reset here; ownerId = -1 already marks the state as untagged.
        syviria$ownerId = -1;
        syviria$item = null;
    }

    @Inject(method = "submit", at = @At("HEAD"))
    private void syviria$beginCapture(
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int lightCoords,
            int overlayCoords,
            int outlineColor,
            CallbackInfo ci) {
        // This instance is passed so capture can read the owner tags through TrailItemTag.
        BladeCapture.beginItem(this, displayContext);
    }

    @Inject(method = "submit", at = @At("RETURN"))
    private void syviria$endCapture(
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int lightCoords,
            int overlayCoords,
            int outlineColor,
            CallbackInfo ci) {
        // Must pair with beginItem; RETURN covers every return point.
        BladeCapture.endItem();
    }
}
