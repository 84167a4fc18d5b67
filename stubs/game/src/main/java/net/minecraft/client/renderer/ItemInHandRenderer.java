// Stand-in for Minecraft's ItemInHandRenderer: resolves a held item's model and submits it.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemInHandRenderer {
    private final ItemModelResolver itemModelResolver;
    private final ItemStackRenderState item = new ItemStackRenderState();

    public ItemInHandRenderer(ItemModelResolver itemModelResolver) {
        this.itemModelResolver = itemModelResolver;
    }

    public void renderItem(LivingEntity entity, ItemStack itemStack, ItemDisplayContext displayContext,
                           PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int combinedLight) {
        if (itemStack.isEmpty()) return;
        itemModelResolver.updateForLiving(item, itemStack, displayContext, entity);
        item.submit(poseStack, submitNodeCollector, combinedLight, 0, 0);
    }
}
