package dev.syviria.mixin;

import dev.syviria.trail.TrailManager;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Reports vanilla attack and item-use calls to the trail manager. */
@Mixin(Minecraft.class)
abstract class MinecraftMixin {

    /**
     * The vanilla attack cooldown field, read as it stands before startAttack changes it.
     */
    @Shadow protected int missTime;

    @Inject(method = "startUseItem", at = @At("HEAD"))
    private void syviria$beginItemUse(CallbackInfo ci) {
        // The flag is up only while vanilla startUseItem runs; RETURN clears it at every return
        // point.
        TrailManager.setInItemUse(true);
    }

    @Inject(method = "startUseItem", at = @At("RETURN"))
    private void syviria$endItemUse(CallbackInfo ci) {
        TrailManager.setInItemUse(false);
    }

    /** Every attack start reaches the manager, with the current {@code missTime}. */
    @Inject(method = "startAttack", at = @At("HEAD"))
    private void syviria$beginAttack(CallbackInfoReturnable<Boolean> cir) {
        // Fired for every startAttack call, before vanilla code decides whether the attack
        // happens.
        TrailManager.beginAttack((Minecraft) (Object) this, missTime);
    }

    @Inject(method = "startAttack", at = @At("RETURN"))
    private void syviria$endAttack(CallbackInfoReturnable<Boolean> cir) {
        TrailManager.endAttack();
    }

    @Inject(method = "continueAttack", at = @At("HEAD"))
    private void syviria$beginContinueAttack(boolean attacking, CallbackInfo ci) {
        // Brackets continueAttack the same way startUseItem is bracketed.
        TrailManager.setInAttack(true);
    }

    @Inject(method = "continueAttack", at = @At("RETURN"))
    private void syviria$endContinueAttack(boolean attacking, CallbackInfo ci) {
        TrailManager.setInAttack(false);
    }
}
