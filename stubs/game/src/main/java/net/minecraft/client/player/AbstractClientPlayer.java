// Stand-in for Minecraft's AbstractClientPlayer: any player the client draws.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
}
