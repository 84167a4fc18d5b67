// Stand-in for Minecraft's Player: inventory and attack strength.
package net.minecraft.world.entity.player;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private int attackStrengthTicker;

    protected Player() {
        super(1.8f);
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getMainHandItem() {
        return inventory.getSelectedItem();
    }

    public boolean isSpectator() { return false; }

    /** Ticks between full-strength attacks with the held item (20 / attack speed). */
    public float getCurrentItemAttackStrengthDelay() {
        Float speed = getMainHandItem().get(DataComponents.WEAPON);
        return 20.0f / (speed != null ? speed : 4.0f);
    }

    public float getAttackStrengthScale(float partialTick) {
        return Math.clamp((attackStrengthTicker + partialTick) / getCurrentItemAttackStrengthDelay(), 0.0f, 1.0f);
    }

    public void resetAttackStrengthTicker() {
        attackStrengthTicker = 0;
    }

    /** Whether the item's cooldown still runs for more than {@code ticks} ticks; no item here has one. */
    public boolean cannotAttackWithItem(ItemStack stack, int ticks) {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        attackStrengthTicker++;
    }
}
