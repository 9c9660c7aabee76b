/*
 * Draws client-side reaction effects into the world once per frame: animated ore turns, heart
 * surfaces and waves, and blushing cheeks with eyes on furnaces. Positions and timing come from
 * ClientReactions. Each effect translates the pose to its block relative to the camera, draws, and
 * restores the pose. Buffered geometry is flushed once at the end.
 */
package dev.obrofen.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Comparator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tsundereblocks", value = Dist.CLIENT)
public final class WorldEffects {
  @SubscribeEvent
  public static void render(RenderLevelStageEvent event) {
    // Every stage fires this event, so without this check the effects would be drawn several times
    // per frame.
    if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) return;
    Minecraft mc = Minecraft.m_91087_();
    if (mc.f_91073_ == null) return;
    PoseStack pose = event.getPoseStack();
    Vec3 camera = event.getCamera().m_90583_();
    MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
    for (Map.Entry<BlockPos, ClientReactions.OreTurn> entry : ClientReactions.ores().entrySet()) {
      BlockPos procOre = entry.getKey();
      // An ore entry is skipped when the block now at its position has no host model.
      if (OreModels.host(mc.f_91073_.m_8055_(procOre)) == null) continue;
      if (!event.getFrustum().m_113029_(new AABB(procOre))) continue;
      pose.m_85836_();
      pose.m_85837_(procOre.m_123341_() - camera.f_82479_, procOre.m_123342_() - camera.f_82480_,
          procOre.m_123343_() - camera.f_82481_);
      OreTurnRenderer.draw(pose, buffers, procOre, entry.getValue(), event.getPartialTick());
      pose.m_85849_();
    }
    // Hearts: range culled, capped to the nearest.
    int hearts = 0;
    // Hearts are kept only if their distance measure from the camera is at most 1024. They are
    // sorted nearest first and capped at eight.
    var visibleHearts = ClientReactions.hearts().stream()
        .filter(pos -> pos.m_203193_(camera) <= 1024.0).sorted(Comparator.comparingDouble(
            pos -> pos.m_203193_(camera)))
        .limit(8).toList();
    for (BlockPos proc : visibleHearts) {
      if (proc.m_203193_(camera) > 1024.0) continue;
      pose.m_85836_();
      pose.m_85837_(proc.m_123341_() - camera.f_82479_, proc.m_123342_() - camera.f_82480_,
          proc.m_123343_() - camera.f_82481_);
      float progress = ClientReactions.chainAge(proc, event.getPartialTick());
      float sink = ClientReactions.dissolveAge(proc, event.getPartialTick());
      // The counter only increments when progress is negative, because the && short-circuits, so
      // at most four such hearts get waves.
      if (progress < 0 && hearts++ < 4) {
        HeartRenderer.waves(
            pose, buffers, ClientReactions.now() + (double) event.getPartialTick());
      }
      for (Direction side : Direction.values()) {
        // A surface is drawn only on sides whose neighbouring block fails the check, so faces
        // buried against other blocks are skipped.
        if (!mc.f_91073_.m_8055_(proc.m_121945_(side)).m_60804_(mc.f_91073_, proc.m_121945_(side))) {
          HeartRenderer.surface(
              pose, buffers, side, progress, sink, ClientReactions.cracking(proc));
        }
      }
      pose.m_85849_();
    }
    for (BlockPos furnace : ClientReactions.reactionPositions()) {
      BlockState state = mc.f_91073_.m_8055_(furnace);
      // Positions holding neither a furnace-type block nor this one other block are ignored. Stale
      // reaction entries therefore draw nothing.
      if (!(state.m_60734_() instanceof AbstractFurnaceBlock) && !state.m_60713_(Blocks.f_50091_)) continue;
      if (ClientReactions.now() >= ClientReactions.mood(furnace).blushUntil) continue;
      if (!event.getFrustum().m_113029_(new AABB(furnace))) continue;
      pose.m_85836_();
      pose.m_85837_(furnace.m_123341_() - camera.f_82479_, furnace.m_123342_() - camera.f_82480_,
          furnace.m_123343_() - camera.f_82481_);
      // This non-furnace block shows its face on top, while furnaces use the facing stored in
      // their state.
      Direction front = state.m_60713_(Blocks.f_50091_) ? Direction.UP
          : state.m_61143_(AbstractFurnaceBlock.f_48683_);
      ClientReactions.Mood mood = ClientReactions.mood(furnace);
      float center;
      LivingEntity actor = mood.actor == null ? mc.f_91074_ : mc.f_91073_.m_46003_(mood.actor);
      if (actor == null) actor = mc.f_91074_;
      if (actor == null) {
        pose.m_85849_();
        continue;
      }
      // This is the actor's offset from the block centre on the horizontal axis that lies across
      // the front face.
      double toward = front.m_122434_() == Direction.Axis.X ? actor.m_20189_() - furnace.m_123343_() - 0.5
          : actor.m_20185_() - furnace.m_123341_() - 0.5;
      // Nudge the face slightly toward the actor, or away from it when angry.
      center = 0.5f + (float) Math.max(-0.07, Math.min(0.07, toward * 0.018))
          * (mood.anger >= 3 ? -1 : 1);
      if (actor == null) {
        pose.m_85849_();
        continue;
      }
      Cheeks.draw(pose, buffers, LevelRenderer.m_109541_(mc.f_91073_, furnace.m_121945_(front)), front,
          center, 1.002f, 0.5f + 0.1f * mood.anger);
      if (!state.m_60713_(Blocks.f_50091_)) {
        HeartRenderer.eyes(pose, buffers, front, center - 0.5f, mood.anger >= 3);
      }
      pose.m_85849_();
    }
    // Flushing once here, after all loops, batches every effect's geometry together.
    Cheeks.flush(buffers);
    HeartRenderer.flush(buffers);
    buffers.m_109912_(RenderType.m_110463_());
  }
}
