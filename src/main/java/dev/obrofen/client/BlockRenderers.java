/*
 * Registers the mod's entity renderers and replaces the block-entity renderers of four vanilla
 * types with versions that react to a per-position mood held by ClientReactions. ShyChest turns a
 * single chest about its centre, away from a nearby player or toward them until calmUntil. It
 * eases its yaw from frame to frame, nods and snaps its lid after a kick, tints redder with anger
 * and draws Cheeks while blushing. ShyBed slides the bed along its facing after a kick and adds
 * cheeks on top while blushing. Both compare mood timestamps against ClientReactions.now(); this
 * code writes only yaw, initialized and blushUntil and reads the other mood fields.
 */
package dev.obrofen.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.obrofen.Rules;
import dev.obrofen.TsundereBlocks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BedRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.ChestRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BedBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.LidBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tsundereblocks", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class BlockRenderers {
    /**
     * Each block-entity type registered here swaps out the default renderer for that type;
     * ShyChest serves three of them and ShyBed one.
     */
    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(TsundereBlocks.JEALOUS_CHEST.get(), JealousChestRenderer::new);
        // Thrown items from chests use the stock item renderer at scale 2.4, without full
        // brightness.
        event.registerEntityRenderer(TsundereBlocks.CHEST_THROWN_ITEM.get(), context -> new ThrownItemRenderer<>(context, 2.4f, false));
        event.registerEntityRenderer(TsundereBlocks.ORE_PET.get(), OrePetRenderer::new);
        event.registerEntityRenderer(TsundereBlocks.MOMMY_BED.get(), MommyBedRenderer::new);
        event.registerEntityRenderer(TsundereBlocks.SHY_TNT.get(), ShyTntRenderer::new);
        event.registerEntityRenderer(TsundereBlocks.WALKING_CHEST.get(), WalkingChestRenderer::new);
        event.registerEntityRenderer(TsundereBlocks.RUNNING_FURNACE.get(), RunningFurnaceRenderer::new);
        event.registerBlockEntityRenderer(BlockEntityType.f_58918_, ShyChest::new);
        event.registerBlockEntityRenderer(BlockEntityType.f_58919_, ShyChest::new);
        event.registerBlockEntityRenderer(BlockEntityType.f_58920_, ShyChest::new);
        event.registerBlockEntityRenderer(BlockEntityType.f_58940_, ShyBed::new);
    }

    /**
     * Keeps its own handles to the lid, bottom and lock parts, looked up by name in layer
     * f_171275_, because it draws them itself rather than through super.
     */
    private static final class ShyChest<T extends BlockEntity & LidBlockEntity> extends ChestRenderer<T> {
        private final ModelPart lid;
        private final ModelPart bottom;
        private final ModelPart lock;

        ShyChest(BlockEntityRendererProvider.Context context) {
            super(context);
            ModelPart root = context.m_173582_(ModelLayers.f_171275_);
            this.lid = root.m_171324_("lid");
            this.bottom = root.m_171324_("bottom");
            this.lock = root.m_171324_("lock");
        }

        /**
         * Falls back to normal chest drawing when there is no level, no local player or no facing
         * property, or when the chest is half of a double chest, so only single chests react.
         */
        @Override
        public void m_6922_(T chest, float partialTick, PoseStack pose, net.minecraft.client.renderer.MultiBufferSource buffers, int light, int overlay) {
            Minecraft minecraft = Minecraft.m_91087_();
            BlockState state = chest.m_58900_();
            if (chest.m_58904_() == null || minecraft.f_91074_ == null || !state.m_61138_(BlockStateProperties.f_61374_) || state.m_61138_(ChestBlock.f_51479_) && state.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE) {
                super.m_6922_(chest, partialTick, pose, buffers, light, overlay);
                return;
            }
            BlockPos pos = chest.m_58899_();
            Direction original = state.m_61143_(BlockStateProperties.f_61374_);
            var mood = ClientReactions.mood(pos);
            // The player named by mood.actor is the one reacted to while present and within
            // squared distance 49; otherwise the local player is used.
            Player source = mood.actor == null ? null : minecraft.f_91073_.m_46003_(mood.actor);
            if (source == null || source.m_20238_(Vec3.m_82512_(pos)) > 49)
                source = minecraft.f_91074_;
            double dx = source.m_20185_() - pos.m_123341_() - 0.5;
            double dz = source.m_20189_() - pos.m_123343_() - 0.5;
            double distance = dx * dx + dz * dz;
            long tick = ClientReactions.now();
            // Turn away from a nearby player, or toward them while calm
            float desired = distance < 49.0 && distance > 0.01 ? Rules.awayYaw(dx, dz) + (tick < mood.calmUntil ? 180 : 0) : -original.m_122435_();
            // The first render seeds yaw from the block's facing, so the chest does not swing in
            // from zero.
            if (!mood.initialized) {
                mood.yaw = -original.m_122435_();
                mood.initialized = true;
            }
            // frameTime is capped at 0.1, and each frame yaw closes 1 - exp(-24 * frameTime) of
            // the remaining difference: 0.05 closes about 70% and the cap about 91%.
            double frameTime = Math.min(0.1, minecraft.m_91297_() / 20.0);
            float difference = Mth.m_14177_(desired - mood.yaw);
            // While the chest is still more than 15 degrees off target and the player is within
            // squared distance 20, blushUntil keeps moving to 24 ticks ahead.
            if (Math.abs(difference) > 15.0f && distance < 20.0)
                mood.blushUntil = tick + 24;
            mood.yaw += difference * (float) (1.0 - Math.exp(-24.0 * frameTime));
            // fuss is ticks since the last kick; between 3 and 10 the nod is a sine of 7 degrees
            // amplitude fading linearly to zero, so fuss 3.5 gives sin(1.5) * 7 * (1 - 0.5 / 7),
            // about 6.5 degrees.
            float fuss = (tick - mood.kickAt) + partialTick;
            float nod = fuss >= 3.0f && fuss < 10.0f
                    ? (float) Math.sin((fuss - 3.0f) * 3.0f) * 7.0f * (1.0f - (fuss - 3.0f) / 7.0f)
                    : 0.0f;
            pose.m_85836_();
            // Rotates about the vertical line through the block centre and then shifts back, so
            // the chest spins in place.
            pose.m_85837_(0.5, 0.0, 0.5);
            pose.m_252781_(Axis.f_252436_.m_252977_(mood.yaw + nod));
            pose.m_85837_(-0.5, 0.0, -0.5);
            float open = chest.m_6683_(partialTick);
            // Eases the opening with 1 - (1 - t)^3, so t = 0.5 gives 0.875.
            open = 1.0f - (1.0f - open) * (1.0f - open) * (1.0f - open);
            // For the first 5 ticks after a kick, Rules.lidSnap overrides the opening.
            if (fuss >= 0.0f && fuss < 5.0f)
                open = Rules.lidSnap(fuss);
            // open = 1 swings the lid a quarter turn, and the lock gets the same angle so it moves
            // with the lid.
            this.lid.f_104203_ = -open * (float) (Math.PI / 2.0);
            this.lock.f_104203_ = this.lid.f_104203_;
            // anger is capped at 6 and scaled to 0..1 only while blushing; at 1 the tint is (1,
            // 0.35, 0.45), taking away green and blue so the chest reddens.
            float anger = tick < mood.blushUntil ? Math.min(6, mood.anger) / 6.0f : 0.0f;
            // The single-chest material is always used, since double chests were handed to super
            // above.
            VertexConsumer consumer = this.getMaterial(chest, ChestType.SINGLE).m_119194_(buffers, RenderType::m_110452_);
            for (ModelPart part : new ModelPart[]{this.bottom, this.lid, this.lock})
                part.m_104306_(pose, consumer, light, overlay, 1.0f, 1.0f - 0.65f * anger, 1.0f - 0.55f * anger, 1.0f);
            // Cheek strength runs from 0.4 at no anger up to 1.0 at full anger.
            if (tick < mood.blushUntil)
                Cheeks.draw(pose, buffers, light, Direction.SOUTH, 0.43f, 0.94f, 0.40f + 0.60f * anger);
            pose.m_85849_();
        }
    }

    /**
     * Shifts the whole bed along its facing after a kick and adds cheeks on top while blushing,
     * using the mood stored at the position ClientReactions.bedHead returns.
     */
    private static final class ShyBed extends BedRenderer {
        ShyBed(BlockEntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_6922_(BedBlockEntity bed, float partialTick, PoseStack pose,
                            net.minecraft.client.renderer.MultiBufferSource buffers, int light, int overlay) {
            if (bed.m_58904_() == null) {
                super.m_6922_(bed, partialTick, pose, buffers, light, overlay);
                return;
            }
            BlockState state = bed.m_58900_();
            BlockPos head = ClientReactions.bedHead(bed.m_58899_(), state);
            var mood = ClientReactions.mood(head);
            float time = (ClientReactions.now() - mood.kickAt) + partialTick;
            // shrug is a half sine over the 14 ticks after a kick, peaking at 0.6 blocks at tick 7
            // and zero outside that window.
            float shrug = time >= 0.0f && time < 14.0f ? 0.6f * (float) Math.sin(Math.PI * time / 14.0) : 0.0f;
            Direction facing = state.m_61143_(BedBlock.f_54117_);
            pose.m_85836_();
            // The shift is applied before super draws, and the push and pop keep it from carrying
            // over to later rendering.
            pose.m_252880_(facing.m_122429_() * shrug, 0.0f, facing.m_122431_() * shrug);
            super.m_6922_(bed, partialTick, pose, buffers, light, overlay);
            // Cheeks go on the top face at height 0.50 and depth 0.57, at full strength.
            if (ClientReactions.now() < mood.blushUntil)
                Cheeks.draw(pose, buffers, light, Direction.UP, 0.50f, 0.57f);
            pose.m_85849_();
        }
    }
}
