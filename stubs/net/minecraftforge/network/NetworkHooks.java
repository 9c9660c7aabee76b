// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

public class NetworkHooks {
    /** The packet that makes clients add this (modded) entity. */
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) { return new SpawnEntity(entity); }

    public record SpawnEntity(Entity entity) implements Packet<ClientGamePacketListener> {}
}
