// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/** The player's game mode, block breaking with drops, and item use on blocks. */
public class ServerPlayerGameMode {
    /** The game's GameType (net.minecraft.world.level.GameType, not part of this stand-in). */
    public enum GameType { SURVIVAL, CREATIVE, SPECTATOR }
    private final ServerPlayer player; private GameType mode = GameType.SURVIVAL;
    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }
    public GameType m_9290_() { return mode; }
    public void m_143473_(GameType m) {
        mode = m; Abilities a = player.m_150110_();
        a.f_35937_ = m == GameType.CREATIVE; a.f_35936_ = a.f_35934_ = m == GameType.CREATIVE || m == GameType.SPECTATOR;
        a.f_35935_ = m == GameType.SPECTATOR || a.f_35935_ && a.f_35936_; a.f_35938_ = m == GameType.SURVIVAL || m == GameType.CREATIVE;
    }
    /** BreakEvent first; then the block goes, dropping its loot when the held tool can harvest it; the tool wears by one. */
    public boolean m_9280_(BlockPos pos) {
        ServerLevel level = player.m_284548_(); BlockState state = level.m_8055_(pos);
        if (state.m_60795_() || mode == GameType.SPECTATOR || ForgeHooks.onBlockBreakEvent(level, mode, player, pos) < 0) return false;
        BlockEntity be = level.m_7702_(pos); ItemStack tool = player.m_21205_(); boolean creative = player.m_7500_();
        List<ItemStack> drops = !creative && player.m_36298_(state) ? Block.m_49874_(state, level, pos, be, player, tool) : List.of();
        if (!level.m_46953_(pos, false, player)) return false;
        drops.forEach(s -> Block.m_49840_(level, pos, s));
        // Wears any tiered tool or shears by one; the game leaves wear to the item's mineBlock,
        // where swords lose two.
        if (!creative && (tool.m_41720_() instanceof TieredItem || tool.m_41720_() instanceof ShearsItem)) tool.m_41622_(1, player, p -> p.m_21190_(InteractionHand.MAIN_HAND));
        return true;
    }
    /** RightClickBlock first; then the block's use (unless sneaking with something in hand), then the item's use on the block. */
    public InteractionResult m_7179_(ServerPlayer p, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        if (mode == GameType.SPECTATOR) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickBlock e = new PlayerInteractEvent.RightClickBlock(p, hand, hit.m_82425_(), hit);
        if (MinecraftForge.EVENT_BUS.post(e)) return e.getCancellationResult();
        boolean skipBlock = p.m_6144_() && (!p.m_21205_().m_41619_() || !p.m_21206_().m_41619_());
        if (e.getUseBlock() == Event.Result.ALLOW || e.getUseBlock() != Event.Result.DENY && !skipBlock) {
            InteractionResult r = level.m_8055_(hit.m_82425_()).m_60664_(level, p, hand, hit);
            if (r.m_19077_()) return r;
        }
        if (stack.m_41619_() || e.getUseItem() == Event.Result.DENY) return InteractionResult.PASS;
        int count = stack.m_41613_();
        InteractionResult r = stack.m_41661_(new UseOnContext(level, p, hand, stack, hit));
        if (player.m_7500_()) stack.m_41764_(count);
        return r;
    }
}
