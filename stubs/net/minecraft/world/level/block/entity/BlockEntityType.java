// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<ChestBlockEntity> f_58918_ = reg("chest", (p, s) -> new ChestBlockEntity(BlockEntityType.f_58918_, p, s));
    public static final BlockEntityType<ChestBlockEntity> f_58919_ = reg("trapped_chest", (p, s) -> new ChestBlockEntity(BlockEntityType.f_58919_, p, s));
    public static final BlockEntityType<EnderChestBlockEntity> f_58920_ = reg("ender_chest", EnderChestBlockEntity::new);
    public static final BlockEntityType<BedBlockEntity> f_58940_ = reg("bed", BedBlockEntity::new);
    public static final BlockEntityType<FurnaceBlockEntity> FURNACE = reg("furnace", (p, s) -> new FurnaceBlockEntity(BlockEntityType.FURNACE, p, s));
    public static final BlockEntityType<FurnaceBlockEntity> BLAST_FURNACE = reg("blast_furnace", (p, s) -> new FurnaceBlockEntity(BlockEntityType.BLAST_FURNACE, p, s));
    public static final BlockEntityType<FurnaceBlockEntity> SMOKER = reg("smoker", (p, s) -> new FurnaceBlockEntity(BlockEntityType.SMOKER, p, s));

    public interface Factory<T extends BlockEntity> { T create(BlockPos pos, BlockState state); }
    private final Factory<T> factory;

    /**
     * Keeps only the factory; unlike the game's type, it holds no set of valid blocks, so nothing
     * checks which blocks may carry this entity.
     */
    public BlockEntityType(Factory<T> factory) { this.factory = factory; }
    public T create(BlockPos pos, BlockState state) { return factory.create(pos, state); }

    private static <T extends BlockEntity> BlockEntityType<T> reg(String id, Factory<T> f) {
        BlockEntityType<T> t = new BlockEntityType<>(f);
        BuiltInRegistries.BLOCK_ENTITY_TYPE.register(new ResourceLocation(id), t);
        return t;
    }
}
