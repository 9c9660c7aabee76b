// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class ClientboundBlockUpdatePacket implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
    public final BlockPos pos;
    public final BlockState state;
    public ClientboundBlockUpdatePacket(BlockPos pos, BlockState state) { this.pos = pos; this.state = state; }
    public ClientboundBlockUpdatePacket(BlockGetter level, BlockPos pos) { this(pos, level.m_8055_(pos)); }
    public String toString() { return "BlockUpdate[" + pos + " " + state + "]"; }
}
