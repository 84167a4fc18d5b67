// Stand-in for Minecraft's LivingEntity: held item, main arm, the hand swing and its timing.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    /** A swing in progress: the hand and how many ticks the swing lasts. */
    public record SwingDescription(InteractionHand hand, int duration) {
    }

    private static final int SWING_DURATION = 6;

    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public int hurtTime;

    protected LivingEntity(float bbHeight) {
        super(bbHeight);
    }

    public ItemStack getMainHandItem() {
        return ItemStack.EMPTY;
    }

    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    public int getCurrentSwingDuration() {
        return SWING_DURATION;
    }

    /** Starts a swing unless one is still in its first half. */
    public void swing(InteractionHand hand) {
        if (!swinging || swingTime >= getCurrentSwingDuration() / 2 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
            swingingArm = hand;
        }
    }

    public @Nullable SwingDescription getCurrentSwing() {
        return swinging ? new SwingDescription(swingingArm, getCurrentSwingDuration()) : null;
    }

    /** Swing progress in [0, 1). */
    public float getAttackAnim(float partialTick) {
        return swinging ? Math.max(0, swingTime + partialTick) / getCurrentSwingDuration() : 0.0f;
    }

    @Override
    public void tick() {
        super.tick();
        if (swinging && ++swingTime >= getCurrentSwingDuration()) {
            swingTime = 0;
            swinging = false;
        }
        if (hurtTime > 0) hurtTime--;
    }
}
