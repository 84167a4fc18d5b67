// Stand-in for Minecraft's Player: inventory, attack strength and item cooldowns.
package net.minecraft.world.entity.player;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private final Map<Item, Integer> cooldowns = new HashMap<>();
    private int attackStrengthTicker;
    private boolean spectator;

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

    public boolean isSpectator() { return spectator; }
    public void setSpectator(boolean spectator) { this.spectator = spectator; }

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

    public void addCooldown(Item item, int ticks) {
        cooldowns.put(item, ticks);
    }

    /** Whether the item's cooldown still runs for more than {@code ticks} ticks. */
    public boolean cannotAttackWithItem(ItemStack stack, int ticks) {
        return cooldowns.getOrDefault(stack.getItem(), 0) > ticks;
    }

    @Override
    public void tick() {
        super.tick();
        attackStrengthTicker++;
        cooldowns.replaceAll((item, left) -> left - 1);
        cooldowns.values().removeIf(left -> left <= 0);
    }
}
