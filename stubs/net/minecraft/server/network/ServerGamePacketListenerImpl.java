// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** A server player's connection: keeps every packet sent to the player, in order, for the host to read. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer f_9743_;
    public final List<Packet<?>> sent = new ArrayList<>();
    public ServerGamePacketListenerImpl(ServerPlayer player) { f_9743_ = player; }
    public void m_9829_(Packet<?> packet) { sent.add(packet); }
    /** Moves the player to the given place and rotation (the game confirms it with the client). */
    public void m_9774_(double x, double y, double z, float yaw, float pitch) { f_9743_.m_7678_(x, y, z, yaw, pitch); }
}
