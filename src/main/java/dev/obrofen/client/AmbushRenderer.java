/*
 * Keeps a short client-side queue of ambush packets and, in the pass after block entities, draws
 * each one as a chest model flying along a curved path. add stamps each packet with the world game
 * time at which it arrived. render ages each entry from that stamp plus the partial tick, drops
 * entries older than 18 ticks, and places the model along the path. The list and the remembered
 * world are shared by both methods, and both empty the list when the client's world differs from
 * the remembered one, so entries are never drawn in a world other than the one they arrived in.
 */
package dev.obrofen.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.obrofen.ModNetwork;
import dev.obrofen.Rules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Draws chests swinging out from a start point to their target and on to an end point, after block entities. */
@Mod.EventBusSubscriber(modid = "tsundereblocks", value = Dist.CLIENT)
public final class AmbushRenderer {
    /**
     * Pairs a packet with the world game time read in add; render measures each shot's age from
     * this time.
     */
    private record Shot(ModNetwork.Ambush packet, long time) {
    }

    /**
     * Holds at most 16 entries, because add removes the oldest before appending when 16 are
     * already queued.
     */
    private static final List<Shot> shots = new ArrayList<>();
    /**
     * World the queued shots belong to, compared by reference with the client's current world to
     * detect a world change.
     */
    private static Object world;

    public static void add(ModNetwork.Ambush ambush) {
        Minecraft client = Minecraft.m_91087_();
        // A change of world, including to or from null, empties the queue before the new packet is
        // considered.
        if (world != client.f_91073_) {
            shots.clear();
            world = client.f_91073_;
        }
        // The packet is ignored when there is no world or player, or when the player fails the
        // 1600 limit of the distance check against the target block's centre.
        if (client.f_91073_ == null || client.f_91074_ == null
                || client.f_91074_.m_20238_(Vec3.m_82512_(ambush.target())) > 1600D) {
            return;
        }
        // Evicts the earliest shot, at index 0, so that the list never grows past 16.
        if (shots.size() >= 16) {
            shots.remove(0);
        }
        shots.add(new Shot(ambush, client.f_91073_.m_46467_()));
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
            return;
        }
        Minecraft client = Minecraft.m_91087_();
        // world is only assigned in add, so until a packet arrives in the current world the queue
        // is cleared and nothing is drawn.
        if (client.f_91073_ == null || world != client.f_91073_) {
            shots.clear();
            return;
        }
        // A shot added at time 100 is still drawn at 118 and is removed at 119, because 19 is
        // greater than 18.
        shots.removeIf(shot -> client.f_91073_.m_46467_() - shot.time > 18L);
        MultiBufferSource.BufferSource buffers = client.m_91269_().m_110104_();
        PoseStack pose = event.getPoseStack();
        Vec3 camera = event.getCamera().m_90583_();
        for (Shot candidate : shots) {
            float age = (float) (client.f_91073_.m_46467_() - candidate.time) + event.getPartialTick();
            // The 18-tick life splits into a 7-tick leg from start to the target and an 11-tick
            // leg from the target to end; at age 9.5, back is true and raw = (9.5 - 7) / 11 ≈
            // 0.23.
            boolean back = age >= 7F;
            float raw = back ? (age - 7F) / 11F : age / 7F;
            // Clamping is needed because age can reach 18 plus the partial tick; at 18.5, raw
            // would be 11.5 / 11, just past 1.
            float p = Math.max(0F, Math.min(1F, raw));
            Vec3 stolen = Vec3.m_82512_(candidate.packet.target());
            Vec3 outbound = back ? stolen : candidate.packet.start();
            Vec3 inbound = back ? candidate.packet.end() : stolen;
            Vec3 delta = inbound.m_82546_(outbound);
            // Horizontal perpendicular to the current leg, used to bow the path sideways; a leg
            // along +x gives a side vector along +z.
            Vec3 side = new Vec3(-delta.f_82481_, 0D, delta.f_82479_).m_82541_();
            double smooth = Rules.ease(p);
            // Rules.ease(p) sets the blend factor along the leg, and a sine bulge adds up to 0.8
            // sideways and 0.25 upward, peaking at p = 0.5 and zero at both ends of each leg.
            Vec3 position = outbound.m_165921_(inbound, smooth)
                    .m_82549_(side.m_82490_(Math.sin(Math.PI * p) * 0.8D))
                    .m_82520_(0D, Math.sin(Math.PI * p) * 0.25D, 0D);
            // A decoded state whose block is not a ChestBlock is replaced by the default state of
            // Blocks.f_50087_, so the packet cannot make any other block appear.
            BlockState state = Block.m_49803_(candidate.packet.state());
            if (!(state.m_60734_() instanceof ChestBlock)) {
                state = Blocks.f_50087_.m_49966_();
            }
            pose.m_85836_();
            // The pose stack in this stage is camera-relative, so the world position is turned
            // into an offset from the camera.
            pose.m_85837_(position.f_82479_ - camera.f_82479_, position.f_82480_ - camera.f_82480_,
                    position.f_82481_ - camera.f_82481_);
            // The model is turned toward the leg's horizontal direction; atan2(dx, dz) gives 90
            // degrees for a leg along +x.
            pose.m_252781_(Axis.f_252436_.m_252977_((float) Math.toDegrees(Math.atan2(delta.f_82479_,
                    delta.f_82481_))));
            // Adds a wobble of up to 13 degrees that swings back and forth as age grows.
            pose.m_252781_(Axis.f_252403_.m_252977_((float) Math.sin(age * 1.6D) * 13F));
            client.m_91291_().m_269128_(new ItemStack(state.m_60734_()), ItemDisplayContext.NONE,
                    15728880, OverlayTexture.f_118083_, pose, buffers, client.f_91073_, 0);
            // The half-block shift applies only to the Cheeks overlay, which is drawn after the
            // item.
            pose.m_85837_(-.5D, -.5D, -.5D);
            Cheeks.draw(pose, buffers, 15728880, Direction.SOUTH, .43F, .945F, 1.6F);
            // Pops the push made for this shot, so transforms do not build up across loop
            // iterations.
            pose.m_85849_();
        }
    }
}
