// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.EnderChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

public class EnderChestBlock extends Block {
    public static final DirectionProperty f_53115_ = BlockStateProperties.f_61374_;
    public static final BooleanProperty f_53116_ = BlockStateProperties.WATERLOGGED;

    public EnderChestBlock() {
        super(f_53115_, f_53116_);
        registerDefault(m_49966_().m_61124_(f_53115_, net.minecraft.core.Direction.NORTH).m_61124_(f_53116_, false));
        shape(1, 0, 1, 15, 14, 15).transparent().resistance(600).drops("minecraft:obsidian", 8, 8);
    }

    /**
     * Without a fluidState override, a waterlogged ender chest reports an empty fluid here, while
     * the game's reports water, as ChestBlock does here.
     */
    @Override public boolean hasEntity() { return true; }
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new EnderChestBlockEntity(pos, state); }

    /** Opens the player's ender chest items in a three-row chest menu, unless a solid block sits on the lid. */
    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.m_8055_(pos.m_7494_()).m_60804_(level, pos.m_7494_())) return InteractionResult.m_19078_(level.f_46443_);
        return open(level, player, new SimpleMenuProvider((id, inv, p) -> new ChestMenu(MenuType.f_39959_, id, inv, player.enderItems, 3), Component.m_237115_("container.enderchest")));
    }
}
