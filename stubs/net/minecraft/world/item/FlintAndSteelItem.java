// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/** Lights fire on the empty block next to the clicked face. */
public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem() { super(1, 64); }
    @Override public InteractionResult m_6225_(UseOnContext c) {
        Level level = c.m_43725_(); BlockPos at = c.m_8083_().m_121945_(c.m_43719_()); Player p = c.m_43723_();
        Block fire = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("minecraft:fire"));
        // Only plain fire in empty space; the game's also lights campfires and candles.
        if (fire == null || !level.m_46859_(at)) return InteractionResult.FAIL;
        level.m_5594_(p, at, SoundEvents.f_11942_, SoundSource.BLOCKS, 1f, 1f);
        if (!net.minecraft.world.level.block.BaseFireBlock.portal(level, at)) level.m_7731_(at, fire.m_49966_(), 11);
        if (p != null) c.m_43722_().m_41622_(1, p, q -> q.m_21190_(c.m_43724_()));
        return InteractionResult.m_19078_(level.m_5776_());
    }
}
