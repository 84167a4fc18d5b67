// Stand-in for Minecraft's LevelRenderer: the level's entity pass, where players' held items are submitted in third person.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Quaternionf;

/**
 * Submits only living entities' main-hand items, posed by fixed offsets, where the game draws
 * whole entity models.
 */
public class LevelRenderer {
    private final Minecraft minecraft;
    private final ItemInHandRenderer itemInHandRenderer;

    public LevelRenderer(Minecraft minecraft, ItemInHandRenderer itemInHandRenderer) {
        this.minecraft = minecraft;
        this.itemInHandRenderer = itemInHandRenderer;
    }

    /** The level: the camera sits at the local player's eyes. */
    public void renderLevel(SubmitNodeCollector collector, float partialTick) {
        Entity camera = minecraft.player;
        // The eye offset is fixed at 1.62, where the game takes its position from its camera.
        submitEntities(new PoseStack(), collector, camera.getX(), camera.getY() + 1.62, camera.getZ(), partialTick);
    }

    /** Every living entity's held item, camera-relative; the local player only when the camera is not first person. */
    public void submitEntities(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, double camX, double camY,
                               double camZ, float partialTick) {
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (!(entity instanceof LivingEntity living) || living.getMainHandItem().isEmpty()) continue;
            if (entity == minecraft.player && minecraft.options.getCameraType().isFirstPerson()) continue;
            boolean right = living.getMainArm() == HumanoidArm.RIGHT;
            poseStack.pushPose();
            poseStack.translate((float) (entity.getX() - camX), (float) (entity.getY() - camY), (float) (entity.getZ() - camZ));
            poseStack.mulPose(new Quaternionf().rotateY((float) Math.toRadians(-entity.getYRot())));
            poseStack.translate(right ? -0.35f : 0.35f, 0.75f, 0.2f);
            float swing = living.getAttackAnim(partialTick);
            if (swing > 0) poseStack.mulPose(new Quaternionf().rotateX((float) Math.toRadians(-90 + 150 * swing)));
            poseStack.translate(-0.5f, -0.2f, -0.5f);
            // Light is fixed at 0xF000F0, full brightness, where the game uses the light at the
            // entity.
            itemInHandRenderer.renderItem(living, living.getMainHandItem(),
                    right ? ItemDisplayContext.THIRD_PERSON_RIGHT_HAND : ItemDisplayContext.THIRD_PERSON_LEFT_HAND,
                    poseStack, submitNodeCollector, 0xF000F0);
            poseStack.popPose();
        }
    }
}
