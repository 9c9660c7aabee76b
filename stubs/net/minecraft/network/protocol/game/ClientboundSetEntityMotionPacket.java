// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClientboundSetEntityMotionPacket implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
    public final int id;
    public final Vec3 motion;
    /**
     * Not clamped; the game caps at ±3.9.
     */
    public ClientboundSetEntityMotionPacket(int id, Vec3 motion) { this.id = id; this.motion = motion; }
    public ClientboundSetEntityMotionPacket(Entity e) { this(e.m_19879_(), e.m_20184_()); }
    public String toString() { return "SetEntityMotion[" + id + " " + motion + "]"; }
}
