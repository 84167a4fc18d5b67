// Stand-in for Minecraft's Zombie: a mob to hit.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

public class Zombie extends LivingEntity {
    public Zombie() {
        super(1.95f);
    }
}
