// Stand-in for Minecraft's ClientboundDamageEventPacket: an entity took damage, from a cause and a direct source.
package net.minecraft.network.protocol.game;

public record ClientboundDamageEventPacket(int entityId, int sourceCauseId) {
}
