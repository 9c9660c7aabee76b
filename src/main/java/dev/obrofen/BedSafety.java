/*
 * Cancels or filters events on a bed whose block entity holds a NyaMovingBed id that resolves to a
 * MommyBed reporting visiting. It also shields players from tagged damage while timed guard values
 * in their persistent data lie in the future. The actor lookup is shared by the break, right-click
 * and explosion handlers, and protectedDamage feeds the attack handler.
 */
package dev.obrofen;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Prevents vanilla or mod systems from interacting with, breaking or destroying a traveling bed. */
@Mod.EventBusSubscriber(modid = "tsundereblocks")
public final class BedSafety {
  public static boolean protectedDamage(ServerPlayer player, DamageSource source) {
    // Guards are game-time deadlines: damage is blocked only while now is strictly before the
    // stored value, so a guard set to 1000 still blocks at tick 999 but not at 1000.
    long now = player.m_284548_().m_7654_().m_129783_().m_46467_();
    CompoundTag data = player.getPersistentData();
    // Each damage tag is paired with its own key, and a missing key gives no protection.
    return (source.m_269533_(DamageTypeTags.f_268415_)
            && data.m_128441_("NyaBedBlastGuard")
            && now < data.m_128454_("NyaBedBlastGuard"))
        || (source.m_269533_(DamageTypeTags.f_268745_)
            && data.m_128441_("NyaBedFireGuard")
            && now < data.m_128454_("NyaBedFireGuard"));
  }

  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void attack(LivingAttackEvent event) {
    if (!(event.getEntity() instanceof ServerPlayer player)) return;
    if (protectedDamage(player, event.getSource())) {
      event.setCanceled(true);
      // Only in the tag case paired with the fire guard is m_20095_ also called on the player.
      if (event.getSource()
          .m_269533_(DamageTypeTags.f_268745_)) player.m_20095_();
    }
  }

  private static MommyBed actor(Level level, BlockPos pos) {
    // The cheap block check runs before the block entity and entity lookups.
    if (!(level.m_8055_(pos).m_60734_() instanceof BedBlock)) return null;
    BlockEntity blockEntity = level.m_7702_(pos);
    if (blockEntity == null) return null;
    CompoundTag data = blockEntity.getPersistentData();
    // Non-server levels yield null, so events without a ServerLevel are never cancelled here.
    if (!data.m_128403_("NyaMovingBed") || !(level instanceof ServerLevel server)) return null;
    // A stale id, a different entity type or a bed that is not visiting leaves the block behaving
    // like a normal bed.
    return server.m_8791_(data.m_128342_("NyaMovingBed")) instanceof MommyBed bed && bed.visiting()
        ? bed
        : null;
  }

  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void breakBed(BlockEvent.BreakEvent event) {
    if (event.getLevel() instanceof Level level && actor(level, event.getPos()) != null) {
      event.setCanceled(true);
    }
  }

  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void useBed(PlayerInteractEvent.RightClickBlock event) {
    if (actor(event.getLevel(), event.getPos()) != null) {
      event.setCanceled(true);
      // Reporting SUCCESS along with the cancellation marks the click as handled.
      event.setCancellationResult(InteractionResult.SUCCESS);
    }
  }

  @SubscribeEvent
  public static void explosion(ExplosionEvent.Detonate event) {
    // Removing positions from the affected list spares traveling beds while the rest of the
    // explosion proceeds.
    event.getAffectedBlocks()
        .removeIf(pos -> actor(event.getLevel(), pos) != null);
  }

  private BedSafety() {}
}
