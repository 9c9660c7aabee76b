// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

/** Places its block; the block is found by id in the block registry on first use. */
public class BlockItem extends Item {
    private final String blockId; private Block block;
    public BlockItem(String blockId, int maxStack) { super(maxStack, 0); this.blockId = blockId; }
    /**
     * Found by id on first call; the game's BlockItem holds the block it was built with.
     */
    public Block m_40614_() {
        if (block == null) {
            try { Class.forName("net.minecraft.world.level.block.Blocks"); } catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
            block = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(blockId));
        }
        return block;
    }
    @Override public String m_5524_() { return "block." + blockId.replace(':', '.'); }
    public static void m_186338_(ItemStack stack, BlockEntityType<?> type, CompoundTag data) {
        CompoundTag t = data.m_6426_(); t.m_128473_("x"); t.m_128473_("y"); t.m_128473_("z");
        stack.m_41700_("BlockEntityTag", t);
    }
    /** Puts the default state in the clicked block (if empty) or next to the clicked face (a placement that changes
     *  nothing keeps the stack), loads any BlockEntityTag, then posts Forge's EntityPlaceEvent (cancelled: the old
     *  block comes back); the stack shrinks unless creative. */
    @Override public InteractionResult m_6225_(UseOnContext c) {
        Level level = c.m_43725_(); Block b = m_40614_(); Player p = c.m_43723_(); ItemStack stack = c.m_43722_();
        BlockPos at = level.m_46859_(c.m_8083_()) ? c.m_8083_() : c.m_8083_().m_121945_(c.m_43719_());
        if (b == null || !level.m_46859_(at)) return InteractionResult.FAIL;
        BlockState old = level.m_8055_(at), against = level.m_8055_(c.m_8083_());
        // Always the default state; the game places the state the block picks for the context.
        if (!level.m_7731_(at, b.m_49966_(), 11)) return InteractionResult.FAIL; b.m_6402_(level, at, level.m_8055_(at), p, stack);
        CompoundTag tag = stack.m_41737_("BlockEntityTag"); BlockEntity be = level.m_7702_(at);
        if (tag != null && be != null) { CompoundTag merged = be.m_187482_(); for (String k : tag.m_128431_()) merged.m_128365_(k, tag.m_128423_(k).m_6426_()); be.m_142466_(merged); be.m_6596_(); }
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, at, level.m_8055_(at), against, p))) { level.m_7731_(at, old, 11); return InteractionResult.FAIL; }
        if (p == null || !p.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResult.m_19078_(level.m_5776_());
    }
}
