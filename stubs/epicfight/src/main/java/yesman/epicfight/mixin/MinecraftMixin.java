// Stand-in for Epic Fight's input and tick handling: a weapon attack plays an attack animation on the player's layer.
package yesman.epicfight.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@Mixin(Minecraft.class)
public abstract class MinecraftMixin {
    @Inject(method = "startAttack", at = @At("HEAD"), cancellable = true)
    private void epicfight$attack(CallbackInfoReturnable<Boolean> cir) {
        Minecraft client = (Minecraft) (Object) this;
        if (client.player == null || client.screen != null || !client.player.getMainHandItem().has(DataComponents.WEAPON)) return;
        LivingEntityPatch<?> patch = LivingEntityPatch.of(client.player);
        // Any weapon plays sword_auto1 here, with no combo; Epic Fight picks the motion from the
        // weapon's capability and battle mode.
        patch.getClientAnimator().baseLayer.playAnimation(Animations.SWORD_AUTO1, patch, 0.1f);
        client.player.swing(InteractionHand.MAIN_HAND);
        cir.setReturnValue(false);
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void epicfight$tickAnimators(CallbackInfo ci) {
        for (LivingEntityPatch<?> patch : LivingEntityPatch.all()) patch.getClientAnimator().tick();
    }
}
