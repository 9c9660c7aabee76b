/*
 * Shows a short client-side effect at a bed. begin() records a scene, the current level and its
 * time. For the next 40 ticks the tick handler spawns bursts of particles over the bed, and the
 * render handler lays a flat textured quad over it that fades out in the second half. The handlers
 * share the static scene, world and start fields, and each clears scene when the level changes or
 * the 40 ticks are up; render also clears it once the block at foot is no longer a BedBlock. The
 * artwork is loaded lazily on first render, downscaled and registered as a dynamic texture, and a
 * reload listener resets that state after each resource reload.
 */
package dev.obrofen.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.obrofen.ModNetwork;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.LoggerFactory;

/**
 * Listens on the Forge game bus on the client only, for client ticks and level-render stages.
 */
@Mod.EventBusSubscriber(modid = "tsundereblocks", value = Dist.CLIENT)
public final class BedSprite extends RenderType {
    private BedSprite(String name, VertexFormat format, VertexFormat.Mode mode, int buffer, boolean crumbling, boolean sort, Runnable setup, Runnable clear) {
        super(name, format, mode, buffer, crumbling, sort, setup, clear);
    }

    /**
     * Bundled artwork, read once by texture() through the resource manager.
     */
    private static final ResourceLocation SOURCE = new ResourceLocation("tsundereblocks", "textures/gui/bed_woman.png");
    /**
     * Id the downscaled copy is registered under and the id TYPE's texture shard binds, so the two
     * must stay in step.
     */
    private static final ResourceLocation PIXELS = new ResourceLocation("tsundereblocks", "dynamic/bed_woman");

    /**
     * Each vertex written in render supplies position, UV and colour in that order, so the format
     * named here must accept those elements; the buffer starts at 256 bytes, and the true flag
     * asks for sorting of this alpha-faded quad.
     */
    private static final RenderType TYPE = RenderType.m_173215_(
            "bed_woman",
            DefaultVertexFormat.f_85819_,
            VertexFormat.Mode.QUADS,
            256, false, true,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(new RenderStateShard.ShaderStateShard(GameRenderer::m_172820_))
                    .m_173290_(new RenderStateShard.TextureStateShard(PIXELS, false, false))
                    .m_110685_(RenderType.f_110139_)
                    .m_110663_(RenderType.f_110113_)
                    .m_110687_(RenderType.f_110115_)
                    .m_110661_(RenderType.f_110110_)
                    .m_110691_(false)
    );

    /**
     * Active effect; null means nothing is shown, and both handlers return at once when they see
     * null.
     */
    private static ModNetwork.BedScene scene;
    /**
     * Height divided by width of the source artwork, set by texture() before it first reports
     * success, so render only reads it after a load.
     */
    private static float aspect = 1.1790657f;
    /**
     * Level that was current in begin(); it is compared by identity only, so a level change or
     * disconnect ends the effect.
     */
    private static Object world;
    /**
     * Level time at begin(); age in both handlers is counted in ticks from it.
     */
    private static long start;
    /**
     * Load outcome of texture(): once failed is set, later calls return false at once instead of
     * rereading the file, and only the reload listener clears either flag.
     */
    private static boolean ready;
    private static boolean failed;

    /**
     * A call while no level is loaded is ignored; otherwise any running scene is replaced and the
     * 40-tick clock restarts from the current level time.
     */
    public static void begin(ModNetwork.BedScene next) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null)
            return;
        scene = next;
        world = minecraft.f_91073_;
        start = minecraft.f_91073_.m_46467_();
    }

    /**
     * Called from render every frame, so the ready and failed checks keep the file read to one per
     * resource load.
     */
    private static boolean texture() {
        if (ready)
            return true;
        if (failed)
            return false;
        Minecraft minecraft = Minecraft.m_91087_();
        try (InputStream stream = minecraft.m_91098_().m_215595_(SOURCE); NativeImage original = NativeImage.m_85058_(stream)) {
            // m_85084_ serves as height and m_84982_ as width, so aspect is height over width: an
            // 800 by 1000 image gives 1.25 and a 384 by 480 copy.
            aspect = (float) original.m_85084_() / original.m_84982_();
            // Downscale the artwork to 384 pixels wide, keeping its aspect ratio
            int w = 384;
            int h = Math.round(384 * (float) original.m_85084_() / original.m_84982_());
            NativeImage small = new NativeImage(w, h, true);
            // Nearest-neighbour sampling at each target pixel's centre: for an 800-wide source, x
            // = 0 reads column (0.5 * 800 / 384) = 1 and x = 383 reads column 798, while Math.min
            // keeps every index inside the source.
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    small.m_84988_(x, y, original.m_84985_(
                            Math.min(original.m_84982_() - 1, (int) ((x + 0.5) * original.m_84982_() / w)),
                            Math.min(original.m_85084_() - 1, (int) ((y + 0.5) * original.m_85084_() / h))));
            // The small image is handed to the DynamicTexture and not closed here; the try block
            // closes only the stream and the full-size image.
            DynamicTexture texture = new DynamicTexture(small);
            texture.m_117960_(false, false);
            // Registering under PIXELS is what lets TYPE's texture shard find these pixels.
            minecraft.m_91097_().m_118495_(PIXELS, texture);
            ready = true;
            return true;
        } catch (IOException ex) {
            // Only IOException is caught, and marking failed means a missing or broken file is
            // logged once rather than retried every frame.
            failed = true;
            LoggerFactory.getLogger(BedSprite.class).warn("Cannot load bed artwork", ex);
            return false;
        }
    }

    /**
     * Runs at the END phase of each client tick while a scene is active; it shares the 40-tick
     * limit with render, so whichever handler sees the limit first clears scene.
     */
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || scene == null)
            return;
        Minecraft minecraft = Minecraft.m_91087_();
        // A missing or different level ends the effect instead of spawning particles into another
        // world.
        if (minecraft.f_91073_ == null || minecraft.f_91073_ != world) {
            scene = null;
            return;
        }
        // While m_91104_ is true nothing is spawned, but the scene is kept.
        if (minecraft.m_91104_())
            return;
        long age = minecraft.f_91073_.m_46467_() - start;
        if (age >= 40) {
            scene = null;
            return;
        }
        // Bursts fire on even ages only, so ages 0, 2, ... 38 give at most 20 bursts of 8
        // particles.
        if (age % 2 != 0)
            return;
        RandomSource random = minecraft.f_91073_.f_46441_;
        Direction facing = scene.facing();
        for (int i = 0; i < 8; i++) {
            // Each particle lands near a point 0.85 blocks from the foot block's centre toward
            // facing, jittered by up to 0.425 along that axis and 0.375 across it; for a facing
            // with x step 1 and z step 0, x = foot.x + 1.35 + along and z = foot.z + 0.5 + across.
            double along = (random.m_188500_() - 0.5) * 0.85;
            double across = (random.m_188500_() - 0.5) * 0.75;
            double x = scene.foot().m_123341_() + 0.5 + facing.m_122429_() * (0.85 + along) - facing.m_122431_() * across;
            double z = scene.foot().m_123343_() + 0.5 + facing.m_122431_() * (0.85 + along) + facing.m_122429_() * across;
            // Spawned 0.65 above the foot block's base, with horizontal speed within plus or minus
            // 0.08 and upward speed from 0.12 to 0.26.
            minecraft.f_91073_.m_7106_(ParticleTypes.f_123769_, x, scene.foot().m_123342_() + 0.65, z,
                    (random.m_188500_() - 0.5) * 0.16, 0.12 + random.m_188500_() * 0.14, (random.m_188500_() - 0.5) * 0.16);
        }
    }

    /**
     * Draws only at the AFTER_TRANSLUCENT_BLOCKS stage, and age includes the partial tick so the
     * fade moves smoothly between ticks.
     */
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (scene == null || event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS)
            return;
        Minecraft minecraft = Minecraft.m_91087_();
        // world is only set together with a non-null level, so a missing level fails the first
        // test before m_8055_ is reached.
        if (minecraft.f_91073_ != world || !(minecraft.f_91073_.m_8055_(scene.foot()).m_60734_() instanceof BedBlock)) {
            scene = null;
            return;
        }
        float age = (minecraft.f_91073_.m_46467_() - start) + event.getPartialTick();
        if (age >= 40.0f) {
            scene = null;
            return;
        }
        // Without a texture nothing is drawn, but scene stays so the tick handler keeps spawning
        // particles.
        if (!texture())
            return;
        PoseStack pose = event.getPoseStack();
        Vec3 cam = event.getCamera().m_90583_();
        Direction facing = scene.facing();
        pose.m_85836_();
        // Moves the origin to the quad's centre relative to the camera: 0.85 blocks from the foot
        // block's centre toward facing and 0.568 above its base.
        pose.m_85837_(
                scene.foot().m_123341_() + 0.5 + facing.m_122429_() * 0.85 - cam.f_82479_,
                scene.foot().m_123342_() + 0.568 - cam.f_82480_,
                scene.foot().m_123343_() + 0.5 + facing.m_122431_() * 0.85 - cam.f_82481_);
        MultiBufferSource.BufferSource buffer = minecraft.m_91269_().m_110104_();
        VertexConsumer consumer = buffer.m_6299_(TYPE);
        // Alpha stays 255 for the first 20 ticks, then falls linearly to 0 at 40; at age 30 it is
        // round(255 * 0.5) = 128, and the clamps hold it within 0 to 255.
        int alpha = Math.max(0, Math.min(255, Math.round(255.0f * (1.0f - Math.max(0.0f, age - 20.0f) / 20.0f))));
        // r is a half-width of 0.45 across facing and f a half-length of 0.45 * aspect along it,
        // so the quad is 0.9 wide and 0.9 * aspect long; with aspect 1.25 it runs 1.125 along the
        // bed.
        float rx = -facing.m_122431_() * 0.45f;
        float rz = facing.m_122429_() * 0.45f;
        float fx = facing.m_122429_() * 0.45f * aspect;
        float fz = facing.m_122431_() * 0.45f * aspect;
        // Corners go round the rectangle in order, all at height zero, with the image's top edge
        // (v = 0) on the +facing side.
        consumer.m_252986_(pose.m_85850_().m_252922_(), -rx + fx, 0.0f, -rz + fz).m_7421_(0.0f, 0.0f).m_6122_(255, 255, 255, alpha).m_5752_();
        consumer.m_252986_(pose.m_85850_().m_252922_(), rx + fx, 0.0f, rz + fz).m_7421_(1.0f, 0.0f).m_6122_(255, 255, 255, alpha).m_5752_();
        consumer.m_252986_(pose.m_85850_().m_252922_(), rx - fx, 0.0f, rz - fz).m_7421_(1.0f, 1.0f).m_6122_(255, 255, 255, alpha).m_5752_();
        consumer.m_252986_(pose.m_85850_().m_252922_(), -rx - fx, 0.0f, -rz - fz).m_7421_(0.0f, 1.0f).m_6122_(255, 255, 255, alpha).m_5752_();
        pose.m_85849_();
        // Ends the batch for TYPE right away, so the quad is drawn in this stage with the pose
        // just set up.
        buffer.m_109912_(TYPE);
    }

    /**
     * On the mod bus: after every client resource reload the texture is rebuilt on next use, a
     * failed load gets another try, and any running scene is dropped.
     */
    @Mod.EventBusSubscriber(modid = "tsundereblocks", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Reload {
        @SubscribeEvent
        public static void register(RegisterClientReloadListenersEvent event) {
            event.registerReloadListener((ResourceManagerReloadListener) resources -> {
                ready = false;
                failed = false;
                scene = null;
            });
        }
    }
}
