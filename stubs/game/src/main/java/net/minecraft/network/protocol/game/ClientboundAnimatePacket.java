// Stand-in for Minecraft's ClientboundAnimatePacket: an entity plays an animation (swing, crit, ...).
package net.minecraft.network.protocol.game;

public class ClientboundAnimatePacket {
    public static final int SWING_MAIN_HAND = 0;
    public static final int CRITICAL_HIT = 4;
    public static final int SWING_OFF_HAND = 3;

    private final int id;
    private final int action;

    public ClientboundAnimatePacket(int id, int action) {
        this.id = id;
        this.action = action;
    }

    public int getId() { return id; }
    public int getAction() { return action; }
}
