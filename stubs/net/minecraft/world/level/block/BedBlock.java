// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BedBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** Two halves: the foot where it is placed and the head in its facing direction. */
public class BedBlock extends HorizontalDirectionalBlock {
    public static final EnumProperty<BedPart> f_49440_ = BlockStateProperties.BED_PART;
    public static final BooleanProperty f_49441_ = BlockStateProperties.OCCUPIED;

    public BedBlock() {
        super(f_54117_, f_49440_, f_49441_);
        registerDefault(m_49966_().m_61124_(f_49440_, BedPart.FOOT).m_61124_(f_49441_, false));
        shape(0, 0, 0, 16, 9, 16).transparent().resistance(0.2F);
    }

    static Direction toOther(BlockState s) { Direction f = s.m_61143_(f_54117_); return s.m_61143_(f_49440_) == BedPart.FOOT ? f : f.m_122424_(); }

    @Override public BlockState updateShape(BlockState self, Direction dir, BlockState n) {
        if (dir != toOther(self)) return self;
        if (n.m_60734_() != this || n.m_61143_(f_49440_) == self.m_61143_(f_49440_)) return Blocks.f_50016_.m_49966_();
        return self.m_61124_(f_49441_, n.m_61143_(f_49441_));
    }

    /** Sleeps at night in the overworld; anywhere else the bed blows up. */
    @Override public net.minecraft.world.InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        if (level.f_46443_) return net.minecraft.world.InteractionResult.CONSUME;
        BlockPos head = state.m_61143_(f_49440_) == BedPart.HEAD ? pos : pos.m_121945_(state.m_61143_(f_54117_));
        // Any dimension other than the one keyed Level.f_46428_ makes the bed explode, whereas the
        // game asks the dimension type whether beds work there. At night with a free head, m_5802_
        // is called without the checks for distance, obstruction and nearby monsters that the game
        // makes before a player sleeps.
        if (!level.m_46472_().equals(Level.f_46428_)) {
            level.m_7471_(head, false);
            level.m_254849_(null, head.m_123341_() + .5, head.m_123342_() + .5, head.m_123343_() + .5, 5, Level.ExplosionInteraction.BLOCK);
        } else if (level.m_46461_()) level.record("message block.minecraft.bed.no_sleep to #" + player.m_19879_());
        else if (level.m_8055_(head).m_61143_(f_49441_)) level.record("message block.minecraft.bed.occupied to #" + player.m_19879_());
        else player.m_5802_(head);
        return net.minecraft.world.InteractionResult.SUCCESS;
    }

    @Override public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        if (state.m_61143_(f_49440_) == BedPart.FOOT) level.m_7731_(pos.m_121945_(state.m_61143_(f_54117_)), state.m_61124_(f_49440_, BedPart.HEAD), 3);
    }

    @Override protected boolean dropsFrom(BlockState s) { return s.m_61143_(f_49440_) == BedPart.HEAD; }
    @Override public boolean hasEntity() { return true; }
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BedBlockEntity(pos, state); }
}
