// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.network.protocol.game;

public class ClientboundSetEntityMotionPacket implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
}
