// Stand-in for Minecraft's FirstPersonHandsAndItemsRenderState: the first-person hands' items and equip heights this frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.item.ItemStack;

public class FirstPersonHandsAndItemsRenderState {
    public ItemStack mainHandItem = ItemStack.EMPTY;
    public float mainHandHeight = 1.0f;
    public float oldMainHandHeight = 1.0f;
    public float mainHandSwapScale = 1.0f;
}
