// Stand-in for Better Combat's attack handling: a weapon attack plays its attack animation instead of the vanilla attack.
package net.bettercombat.mixin;

import net.bettercombat.client.PlayerAttackAnimatable;
import net.bettercombat.logic.AnimatedHand;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public abstract class MinecraftMixin {
    /** A weapon's attack lasts one attack cooldown (20 / attack speed ticks); its upswing is half of it. */
    @Inject(method = "startAttack", at = @At("HEAD"), cancellable = true)
    private void bettercombat$attack(CallbackInfoReturnable<Boolean> cir) {
        Minecraft client = (Minecraft) (Object) this;
        if (client.player == null || client.screen != null) return;
        ItemStack held = client.player.getMainHandItem();
        Float speed = held.get(DataComponents.WEAPON);
        if (speed == null) return;
        ((PlayerAttackAnimatable) client.player).playAttackAnimation("bettercombat:one_handed_slash", AnimatedHand.MAIN_HAND, 20.0f / speed, 0.5f);
        client.player.resetAttackStrengthTicker();
        cir.setReturnValue(false);
    }
}
