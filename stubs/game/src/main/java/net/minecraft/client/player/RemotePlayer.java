// Stand-in for Minecraft's RemotePlayer: another player in the level.
package net.minecraft.client.player;

public class RemotePlayer extends AbstractClientPlayer {
}
