// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.level.BlockEvent;

/**
 * Unlike Forge's, getBurnTime here posts no burn-time event.
 */
public class ForgeHooks {
    /** Furnace fuel ticks of one item of the stack: the stack's own burn time, 0 when it does not burn. recipeType is not used. */
    public static int getBurnTime(ItemStack stack, Object recipeType) { return stack.getBurnTime(null); }

    /** Posts the break event for the block at pos; -1 when a listener cancelled it, else the experience to drop. */
    public static int onBlockBreakEvent(Level level, Object gameType, ServerPlayer player, BlockPos pos) {
        BlockEvent.BreakEvent e = new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), player);
        MinecraftForge.EVENT_BUS.post(e);
        return e.isCanceled() ? -1 : e.getExpToDrop();
    }
}
