// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class EnderChestBlockEntity extends BlockEntity implements LidBlockEntity {
    private float openness;

    public EnderChestBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.f_58920_, pos, state); }
    /**
     * The lid always reads closed here, unlike the game's.
     */
    @Override public float m_6683_(float partialTick) { return openness; }
}
