// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.EnderChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class EnderChestBlock extends Block {
    public static final DirectionProperty f_53115_ = BlockStateProperties.f_61374_;
    public static final BooleanProperty f_53116_ = BlockStateProperties.WATERLOGGED;

    public EnderChestBlock() {
        super(f_53115_, f_53116_);
        registerDefault(m_49966_().m_61124_(f_53115_, net.minecraft.core.Direction.NORTH).m_61124_(f_53116_, false));
        shape(1, 0, 1, 15, 14, 15).transparent().resistance(600).drops("minecraft:obsidian", 8, 8);
    }

    @Override public boolean hasEntity() { return true; }
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new EnderChestBlockEntity(pos, state); }
}
