// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/** Furnace, blast furnace and smoker: their block entity smelts. */
public class AbstractFurnaceBlock extends Block {
    public static final DirectionProperty f_48683_ = BlockStateProperties.f_61374_;
    public static final BooleanProperty f_48684_ = BlockStateProperties.LIT;
    private final java.util.function.Supplier<BlockEntityType<FurnaceBlockEntity>> type;

    public AbstractFurnaceBlock(java.util.function.Supplier<BlockEntityType<FurnaceBlockEntity>> type) {
        super(f_48683_, f_48684_);
        this.type = type;
        registerDefault(m_49966_().m_61124_(f_48683_, net.minecraft.core.Direction.NORTH).m_61124_(f_48684_, false));
        resistance(3.5F);
    }

    @Override public net.minecraft.world.InteractionResult m_6227_(BlockState state, net.minecraft.world.level.Level level, BlockPos pos, net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        if (!(level.m_7702_(pos) instanceof FurnaceBlockEntity f)) return net.minecraft.world.InteractionResult.PASS;
        return open(level, player, new net.minecraft.world.SimpleMenuProvider((id, inv, p) -> new net.minecraft.world.inventory.FurnaceMenu(id, inv, f, f.dataAccess), f.m_5446_()));
    }
    @Override public boolean hasEntity() { return true; }
    /**
     * All three furnace kinds share FurnaceBlockEntity here; the game gives the blast furnace and
     * the smoker block entities of their own.
     */
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new FurnaceBlockEntity(type.get(), pos, state); }
}
