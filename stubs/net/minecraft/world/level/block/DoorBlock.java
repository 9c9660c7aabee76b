// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.*;

/** Two halves; the upper one mirrors the lower one's facing, hinge and open state. */
public class DoorBlock extends Block {
    public static final DirectionProperty f_52726_ = BlockStateProperties.f_61374_;
    public static final BooleanProperty f_52727_ = BlockStateProperties.OPEN;
    public static final EnumProperty<DoorHingeSide> f_52728_ = BlockStateProperties.DOOR_HINGE;
    public static final BooleanProperty f_52729_ = BlockStateProperties.POWERED;
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = BlockStateProperties.DOUBLE_BLOCK_HALF;

    public DoorBlock() {
        super(f_52726_, f_52727_, f_52728_, f_52729_, f_52730_);
        registerDefault(m_49966_().m_61124_(f_52726_, Direction.NORTH).m_61124_(f_52727_, false).m_61124_(f_52728_, DoorHingeSide.LEFT)
                .m_61124_(f_52729_, false).m_61124_(f_52730_, DoubleBlockHalf.LOWER));
        transparent();
    }

    @Override public List<double[]> boxes(BlockState s) {
        Direction f = s.m_61143_(f_52726_);
        Direction side = !s.m_61143_(f_52727_) ? f.m_122424_() : s.m_61143_(f_52728_) == DoorHingeSide.RIGHT ? f.m_122427_() : f.m_122428_();
        double t = 3 / 16.0;
        double x0 = side.m_122429_() > 0 ? 1 - t : 0, x1 = side.m_122429_() < 0 ? t : 1;
        double z0 = side.m_122431_() > 0 ? 1 - t : 0, z1 = side.m_122431_() < 0 ? t : 1;
        return List.of(new double[] {x0, 0, z0, x1, 1, z1});
    }

    @Override public BlockState updateShape(BlockState self, Direction dir, BlockState n) {
        DoubleBlockHalf half = self.m_61143_(f_52730_);
        // Only the other half is watched. Unlike the game, a lower half does not turn to air when
        // the block below can no longer support the door.
        if (dir != (half == DoubleBlockHalf.LOWER ? Direction.UP : Direction.DOWN)) return self;
        if (n.m_60734_() != this || n.m_61143_(f_52730_) == half) return Blocks.f_50016_.m_49966_();
        return n.m_61124_(f_52730_, half);
    }

    @Override public net.minecraft.world.InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        if (this == Blocks.f_50166_) return net.minecraft.world.InteractionResult.PASS;
        boolean open = !state.m_61143_(f_52727_);
        level.m_7731_(pos, state.m_61124_(f_52727_, open), 10);
        // Every door that opens here plays the wooden door sound, while the game gives bamboo,
        // cherry and nether wood doors their own sounds.
        level.record("sound minecraft:block.wooden_door." + (open ? "open" : "close") + Level.at(pos));
        return net.minecraft.world.InteractionResult.m_19078_(level.f_46443_);
    }

    @Override public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        if (state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER) level.m_7731_(pos.m_7494_(), state.m_61124_(f_52730_, DoubleBlockHalf.UPPER), 3);
    }

    @Override protected boolean dropsFrom(BlockState s) { return s.m_61143_(f_52730_) == DoubleBlockHalf.LOWER; }
}
