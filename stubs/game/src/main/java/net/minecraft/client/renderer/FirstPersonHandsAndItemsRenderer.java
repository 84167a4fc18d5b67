// Stand-in for Minecraft's FirstPersonHandsAndItemsRenderer: places and submits the first-person held items.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Quaternionf;

public class FirstPersonHandsAndItemsRenderer {
    private final ItemInHandRenderer itemInHandRenderer;

    public FirstPersonHandsAndItemsRenderer(ItemInHandRenderer itemInHandRenderer) {
        this.itemInHandRenderer = itemInHandRenderer;
    }

    /**
     * Main hand: the item held at the lower right of the view, lowered by the equip height and swept by the swing
     * (a rotation about the view axis from 60 degrees to -60 over the swing).
     */
    public void submitHandsWithItems(float partialTicks, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
                                     PlayerRenderState playerState, FirstPersonHandsAndItemsRenderState state) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        boolean right = player.getMainArm() == HumanoidArm.RIGHT;
        float height = state.oldMainHandHeight + (state.mainHandHeight - state.oldMainHandHeight) * partialTicks;
        poseStack.pushPose();
        poseStack.translate(right ? 0.56f : -0.56f, -0.52f - (1.0f - height) * 0.6f, -0.72f);
        float swing = player.getAttackAnim(partialTicks);
        if (swing > 0) poseStack.mulPose(new Quaternionf().rotateZ((float) Math.toRadians(60 - 120 * swing) * (right ? 1 : -1)));
        poseStack.translate(-0.5f, -0.5f, -0.5f);
        itemInHandRenderer.renderItem(player, state.mainHandItem,
                right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
                poseStack, submitNodeCollector, 0xF000F0);
        poseStack.popPose();
    }
}
