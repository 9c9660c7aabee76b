/*
 * Runs the client half of a bed scene driven by BedScene packets. receive starts or updates the
 * scene: it forces first-person view and opens a WakeScreen, while a stage 0 packet ends the scene
 * only if it names the current session. The static state (scene, received, world, lift,
 * previousCamera) is shared by the tick, screen, overlay, camera, player and hand handlers, and
 * each of them acts only while scene is non-null. clear ends the scene when the session stops,
 * when the world changes, when the player is gone or fails m_6084_, or when no packet arrives for
 * 30 ticks. Clicks and the escape, space and enter keys send wake requests, throttled to one every
 * 3 ticks.
 */
package dev.obrofen.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.obrofen.ModNetwork;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client side of the bed scene: fixed camera, blanket and eyelid overlay, and the wake-up button. */
@Mod.EventBusSubscriber(modid = "tsundereblocks", value = Dist.CLIENT)
public final class BedClient {
    private static final ResourceLocation BLANKET = new ResourceLocation("tsundereblocks",
            "textures/gui/blanket.png");
    /**
     * Latest accepted packet; non-null means a scene is running.
     */
    private static ModNetwork.BedScene scene;
    /**
     * World time at which the latest packet was accepted; both age and the 30-tick timeout count
     * from it.
     */
    private static long received;
    /**
     * Starts 100 ticks in the past, so the 3-tick throttle cannot block the first click.
     */
    private static long lastClick = -100L;
    /**
     * World the scene runs in, compared by reference to detect a world switch.
     */
    private static Object world;
    /**
     * Camera mode restored by clear; it is saved only when a scene starts, so later updates cannot
     * overwrite it.
     */
    private static CameraType previousCamera;
    /**
     * Value that follows scene.progress each tick; it fades the blanket and the darkness and
     * raises the camera.
     */
    private static float lift;

    public static void receive(ModNetwork.BedScene packet) {
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ == null || client.f_91073_ == null) {
            return;
        }
        // A stage 0 packet for a stale or foreign session is ignored; for the current session,
        // BedSprite.begin receives the packet before clear tears the scene down.
        if (packet.stage() == 0) {
            if (scene != null && scene.session().equals(packet.session())) {
                BedSprite.begin(packet);
                clear();
            }
            return;
        }
        // Only stages 1, 2 and 4 get through; packets are also dropped when progress is not
        // finite, when facing fails the axis check, or when foot fails the 64 distance check
        // against the player.
        if (packet.stage() < 1 || packet.stage() > 4 || packet.stage() == 3
                || !Float.isFinite(packet.progress()) || packet.facing().m_122434_().m_122478_()
                || packet.foot().m_203193_(client.f_91074_.m_20182_()) > 64D) {
            return;
        }
        // On the first packet of a scene, the current camera mode is saved, first person is
        // forced, and lift and the click throttle are reset.
        if (scene == null) {
            previousCamera = client.f_91066_.m_92176_();
            client.f_91066_.m_92157_(CameraType.FIRST_PERSON);
            lift = 0F;
            lastClick = -100L;
        }
        // BedSprite.begin fires when progress first turns positive, either on a new scene or after
        // an update whose progress was zero.
        if (packet.progress() > 0F && (scene == null || scene.progress() == 0F)) {
            BedSprite.begin(packet);
        }
        scene = packet;
        world = client.f_91073_;
        received = client.f_91073_.m_46467_();
        // Reopens the wake screen if anything else replaced it.
        if (!(client.f_91080_ instanceof WakeScreen)) {
            client.m_91152_(new WakeScreen());
        }
    }

    /**
     * Darkness is 0 until age 5, rises linearly to 1 at age 32, and is scaled by 1 minus lift; at
     * age 18.5 with lift 0.5 it is 0.5 × 0.5 = 0.25.
     */
    public static float darkness() {
        return scene == null ? 0F
                : Mth.m_14036_((age(0F) - 5F) / 27F, 0F, 1F) * (1F - Mth.m_14036_(lift, 0F, 1F));
    }

    public static boolean active() {
        return scene != null;
    }

    /**
     * Age is the server-reported age plus the ticks since that packet arrived plus the partial
     * tick, so the animation keeps moving between packets.
     */
    private static float age(float partial) {
        Minecraft client = Minecraft.m_91087_();
        return scene == null || client.f_91073_ == null ? 0F
                : scene.age() + client.f_91073_.m_46467_() - received + partial;
    }

    /**
     * scene is nulled before the screen is closed, so the opening handler no longer forces a
     * WakeScreen; only a WakeScreen is closed, and the camera is restored only if one was saved.
     */
    private static void clear() {
        Minecraft client = Minecraft.m_91087_();
        scene = null;
        lift = 0F;
        if (previousCamera != null) {
            client.f_91066_.m_92157_(previousCamera);
            previousCamera = null;
        }
        if (client.f_91080_ instanceof WakeScreen) {
            client.m_91152_(null);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || scene == null) {
            return;
        }
        Minecraft client = Minecraft.m_91087_();
        // With received at 200, the scene survives through tick 230 and is cleared at 231.
        if (client.f_91073_ != world || client.f_91074_ == null || !client.f_91074_.m_6084_()
                || client.f_91073_.m_46467_() - received > 30L) {
            clear();
            return;
        }
        // lift moves toward scene.progress through m_14179_ with a factor of .5 on each
        // end-of-tick.
        lift = Mth.m_14179_(.5F, lift, scene.progress());
        if (!(client.f_91080_ instanceof WakeScreen)) {
            client.m_91152_(new WakeScreen());
        }
    }

    @SubscribeEvent
    public static void opening(ScreenEvent.Opening event) {
        // While a scene runs in its own world and the player is present and passes m_6084_, any
        // other screen the game tries to open is swapped for a fresh WakeScreen; a change to no
        // screen is let through.
        if (scene != null && Minecraft.m_91087_().f_91073_ == world
                && !(event.getNewScreen() instanceof WakeScreen) && event.getNewScreen() != null
                && Minecraft.m_91087_().f_91074_ != null
                && Minecraft.m_91087_().f_91074_.m_6084_()) {
            event.setNewScreen(new WakeScreen());
        }
    }

    @SubscribeEvent
    public static void overlay(RenderGuiOverlayEvent.Pre event) {
        // Cancels the chat panel, sleep fade and crosshair overlays, matched by the path of their
        // id, while a scene is active.
        if (scene != null && Set.of("chat_panel", "sleep_fade", "crosshair")
                .contains(event.getOverlay().id().m_135815_())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        if (scene == null) {
            return;
        }
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91073_ == null || client.f_91074_ == null) {
            return;
        }
        Direction facing = scene.facing();
        // The head block is one step from the foot in the facing direction.
        BlockPos head = scene.foot().m_121945_(facing);
        float draw = Mth.m_14036_(lift, 0F, 1F);
        // The fixed camera applies in stage 2 or whenever lift is positive; otherwise only roll is
        // reset. The eye sits 0.2 from the head centre, opposite facing, and rises from 0.25 to
        // 1.2 as lift goes to 1, while pitch falls from 82 to 64 degrees.
        if (scene.stage() == 2 || draw > 0F) {
            Vec3 eye = Vec3.m_82512_(head).m_82520_(-facing.m_122429_() * .2D,
                    .25D + draw * .95D, -facing.m_122431_() * .2D);
            float pitch = 82F - draw * 18F;
            event.getCamera().m_90581_(eye);
            // Both the camera and the event angles are set, so position and view direction agree.
            event.getCamera().m_90572_(facing.m_122435_(), pitch);
            event.setYaw(facing.m_122435_());
            event.setPitch(pitch);
            event.setRoll(0F);
        } else {
            event.setRoll(0F);
        }
    }

    @SubscribeEvent
    public static void body(RenderPlayerEvent.Pre event) {
        // Cancels rendering of the local player's own body during a scene.
        if (scene != null && event.getEntity() == Minecraft.m_91087_().f_91074_) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void hands(RenderLevelStageEvent event) {
        // Arms are drawn only in stage 2 and only in the after-entities stage.
        if (scene == null || scene.stage() != 2
                || event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ == null) {
            return;
        }
        LocalPlayer player = client.f_91074_;
        EntityRenderer<? super AbstractClientPlayer> renderer = client.m_91290_().m_114382_(player);
        // Skips unless the player's renderer is a PlayerRenderer, whose two arm methods are called
        // below.
        if (!(renderer instanceof PlayerRenderer arms)) {
            return;
        }
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = client.m_91269_().m_110104_();
        pose.m_85836_();
        // Applying the camera rotation puts the offsets below in view space, so the arms stay in
        // front of the eye as the camera moves.
        pose.m_252781_(event.getCamera().m_253121_());
        // Side -1 is placed left and drawn with m_117813_, side 1 right with m_117770_; each arm
        // is pitched by -72 plus 22 × lift degrees, rolled by 12 × side degrees, and scaled to
        // 0.8.
        for (int side : new int[] {-1, 1}) {
            pose.m_85836_();
            pose.m_85837_(side * .30D, -.32D - lift * .12D, -.52D);
            pose.m_252781_(Axis.f_252529_.m_252977_(-72F + lift * 22F));
            pose.m_252781_(Axis.f_252403_.m_252977_(side * 12F));
            pose.m_85841_(.8F, .8F, .8F);
            int light = LevelRenderer.m_109541_(client.f_91073_, player.m_20183_());
            if (side < 0) {
                arms.m_117813_(pose, buffers, light, player);
            } else {
                arms.m_117770_(pose, buffers, light, player);
            }
            pose.m_85849_();
        }
        pose.m_85849_();
        // Ends the batch of the shared buffer source within this stage, after both arms have been
        // queued.
        buffers.m_109911_();
    }

    private static void click() {
        Minecraft client = Minecraft.m_91087_();
        if (scene == null || client.f_91073_ == null) {
            return;
        }
        long now = client.f_91073_.m_46467_();
        // A click at tick 100 blocks clicks at 101 and 102; the next one goes through at 103.
        if (now - lastClick < 3L) {
            return;
        }
        lastClick = now;
        ModNetwork.wakeBed(scene.entity(), scene.session());
    }

    private static final class WakeScreen extends Screen {
        /**
         * Keys currently held down, so a key that stays pressed sends only one click until it is
         * released.
         */
        private final Set<Integer> heldKeys = new HashSet<>();

        WakeScreen() {
            super(Component.m_237115_("multiplayer.stopSleeping"));
        }

        @Override
        protected void m_7856_() {
            // A single 200-wide button, centred 40 above the bottom edge, calls click.
            m_142416_(Button.m_253074_(Component.m_237115_("multiplayer.stopSleeping"),
                            b -> click()).m_252987_(f_96543_ / 2 - 100, this.f_96544_ - 40, 200, 20).m_253136_());
        }

        @Override
        public boolean m_7043_() {
            return false;
        }

        @Override
        public boolean m_6913_() {
            return false;
        }

        @Override
        public boolean m_7933_(int key, int scan, int mods) {
            // Escape, space and enter each count once per press
            if (key == 256 || key == 32 || key == 257) {
                if (heldKeys.add(key)) {
                    click();
                }
                // Returning true consumes these keys, so escape never reaches the default screen
                // handling.
                return true;
            }
            return super.m_7933_(key, scan, mods);
        }

        @Override
        public boolean m_7920_(int key, int scan, int mods) {
            // Releasing a key removes it from the held set, so its next press counts again.
            heldKeys.remove(key);
            return super.m_7920_(key, scan, mods);
        }

        @Override
        public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
            if (scene == null) {
                return;
            }
            float p = BedClient.age(partial);
            // In stage 1 the blanket slides down over the first 5 ticks with a cubic ease-out and
            // fades as lift grows; at p = 2.5, ease = 0.875, so its top edge sits an eighth of the
            // screen height above the screen.
            if (scene.stage() == 1) {
                float ease = 1F - (float) Math.pow(1F - Mth.m_14036_(p / 5F, 0F, 1F), 3D);
                int top = (int) ((ease - 1F) * f_96544_);
                RenderSystem.enableBlend();
                RenderSystem.setShaderColor(1F, 1F, 1F, 1F - Mth.m_14036_(BedClient.lift, 0F, 1F));
                graphics.m_280411_(BLANKET, 0, top, f_96543_, this.f_96544_, 0F, 0F, 1774, 887, 1774, 887);
                RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
                RenderSystem.disableBlend();
            }

            // Uses the same curve as darkness() with the partial tick added, and first tints the
            // whole screen black with alpha 255 × d.
            float d = Mth.m_14036_((p - 5F) / 27F, 0F, 1F) * (1F - Mth.m_14036_(BedClient.lift, 0F, 1F));
            graphics.m_280509_(0, 0, f_96543_, this.f_96544_, (int) (255 * d) << 24);
            // Eyelids closing from top and bottom, slightly curved toward the edges
            for (int i = 0; i < 32; ++i) {
                // along is about 0.97 at the outermost columns and about 0.03 at the centre, so
                // bands reach 75 percent of their full depth in the middle and nearly half the
                // screen height at the edges when d is 1.
                float along = Math.abs((i + .5F) / 16F - 1F);
                int band = (int) (this.f_96544_ * .5F * d * (.75F + .25F * along * along));
                // Integer division gives 32 columns with no gaps, because each column's end is the
                // next one's start.
                int start = i * f_96543_ / 32;
                int end = (i + 1) * f_96543_ / 32;
                graphics.m_280509_(start, 0, end, band, -0x1000000);
                graphics.m_280509_(start, this.f_96544_ - band, end, this.f_96544_, -0x1000000);
            }
            // Once the eyes are fully closed in stage 4, the progress bar, label and button are no
            // longer drawn.
            if (scene.stage() == 4 && d >= .99F) {
                return;
            }

            int x = f_96543_ / 2 - 100;
            int y = this.f_96544_ - 57;
            // A dark border, a grey track, and a pink fill whose width is the clamped progress
            // times 200 pixels.
            graphics.m_280509_(x - 1, y - 1, x + 201, y + 10, 0xFF251C26);
            graphics.m_280509_(x, y, x + 200, y + 9, 0xFF51424B);
            graphics.m_280509_(x, y, x + (int) (Mth.m_14036_(scene.progress(), 0F, 1F) * 200F), y + 9,
                    0xFFFFB7C9);
            graphics.m_280653_(f_96547_, Component.m_237115_("gui.tsundereblocks.wakefulness"),
                    f_96543_ / 2, y - 13, 0xFFFFE9EF);
            // super draws the added widgets, here the wake button, after the overlays so it
            // appears above them.
            super.m_88315_(graphics, mouseX, mouseY, partial);
        }
    }
}
