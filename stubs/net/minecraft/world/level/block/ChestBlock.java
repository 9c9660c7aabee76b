// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class ChestBlock extends Block {
    public static final DirectionProperty f_51478_ = BlockStateProperties.f_61374_;
    public static final EnumProperty<ChestType> f_51479_ = BlockStateProperties.CHEST_TYPE;
    public static final BooleanProperty f_51480_ = BlockStateProperties.WATERLOGGED;
    private final boolean trapped;

    public ChestBlock(boolean trapped) {
        super(f_51478_, f_51479_, f_51480_);
        this.trapped = trapped;
        registerDefault(m_49966_().m_61124_(f_51478_, net.minecraft.core.Direction.NORTH).m_61124_(f_51479_, ChestType.SINGLE).m_61124_(f_51480_, false));
        shape(1, 0, 1, 15, 14, 15).transparent().resistance(2.5F);
    }

    @Override public FluidState fluidState(BlockState s) { return (s.m_61143_(f_51480_) ? Fluids.f_76193_ : Fluids.f_76191_).m_76145_(); }
    @Override public boolean hasEntity() { return true; }
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(trapped ? BlockEntityType.f_58919_ : BlockEntityType.f_58918_, pos, state);
    }

    @Override public net.minecraft.world.InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        return open(level, player, m_7246_(state, level, pos));
    }

    /** The menu a click opens, or null when a solid block sits on the lid. */
    public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) {
        if (!(level.m_7702_(pos) instanceof ChestBlockEntity chest) || level.m_8055_(pos.m_7494_()).m_60804_(level, pos.m_7494_())) return null;
        // Always a three-row menu over this one chest. CHEST_TYPE stays SINGLE because nothing
        // here joins two neighbouring chests into the six-row double chest that the game forms.
        return new SimpleMenuProvider((id, inventory, player) -> new ChestMenu(MenuType.f_39959_, id, inventory, chest, 3), chest.m_5446_());
    }
}
