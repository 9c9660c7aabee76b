// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Furnace, blast furnace (ores and metals, twice as fast) or smoker (food, twice as fast), by type. */
public class FurnaceBlockEntity extends AbstractFurnaceBlockEntity {
    public FurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        // Fixed times here, while the game uses recipe times.
        super(type, pos, state, type == BlockEntityType.FURNACE ? 200 : 100, type == BlockEntityType.SMOKER ? 1 : type == BlockEntityType.BLAST_FURNACE ? -1 : 0);
    }
}
