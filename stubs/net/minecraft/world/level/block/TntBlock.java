// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.Level;

public class TntBlock extends Block {
    public TntBlock() { resistance(0); }

    /** Flint and steel primes it. */
    @Override public net.minecraft.world.InteractionResult m_6227_(net.minecraft.world.level.block.state.BlockState state, Level level, BlockPos pos, net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        net.minecraft.world.item.ItemStack held = player.m_21120_(hand);
        if (!held.m_150930_(net.minecraft.world.item.Items.f_42409_)) return net.minecraft.world.InteractionResult.PASS;
        onCaughtFire(level, pos, player);
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 11);
        if (!player.m_7500_()) held.m_41622_(1, player, p -> p.m_21190_(hand));
        return net.minecraft.world.InteractionResult.m_19078_(level.f_46443_);
    }

    /** Primes: a lit TNT entity takes the block's place (the caller removes the block). */
    @Override public void onCaughtFire(Level level, BlockPos pos, LivingEntity igniter) {
        if (level.f_46443_) return;
        PrimedTnt tnt = new PrimedTnt(level, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, igniter);
        level.m_7967_(tnt);
        level.record("sound minecraft:entity.tnt.primed" + Level.at(pos));
    }
}
