// Stand-in for Fabric API's PacketSender: sends packets to the server (the stand-in has no server to send to).
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
