/*
 * Drives the client side of a door grip. Stage-1 messages from ModNetwork start or refresh a scene
 * keyed by its token, and any other stage starts a timed release. The static fields hold one scene
 * at a time, shared by every event handler. Tick and camera handlers hold the view inside a window
 * around the scene's yaw, while the input handlers freeze movement and turn movement-key presses
 * into throttled tap packets. Render handlers hide the hand, draw a block-textured arm, lower the
 * camera and darken the screen, all weighted by a strength that ramps in after receipt and back
 * out after release.
 */
package dev.obrofen.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.obrofen.DoorGrab;
import dev.obrofen.DoorGroups;
import dev.obrofen.ModNetwork;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.Input;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tsundereblocks", value = Dist.CLIENT)
public final class DoorGrabClient {

    /**
     * The current grip message, or null when no scene runs; a non-negative releaseAt marks it as
     * fading out.
     */
    private static ModNetwork.DoorGrip scene;
    /**
     * The level the scene started in; handlers compare it by identity and drop the scene when the
     * client's level changes.
     */
    private static Object world;
    /**
     * Camera type saved before the scene forced first person, restored exactly once by clear().
     */
    private static CameraType previous;
    /**
     * The lastTap start of -100 keeps the first tap clear of both the 3-unit throttle and the
     * 5-unit arm shake.
     */
    private static long received, releaseAt = -1, lastTap = -100;
    private static float initialYaw, initialPitch, releaseDark;
    /**
     * Key codes currently down, so auto-repeat presses are not counted as new taps.
     */
    private static final Set<Integer> held = new HashSet<>();

    public static void receive(ModNetwork.DoorGrip m) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        // Any stage other than 1 is a release request, honoured only for the current token and
        // only once; the darkness at that moment is captured so the overlay fades from it rather
        // than jumping.
        if (m.stage() != 1) {
            if (scene != null && scene.token().equals(m.token()) && releaseAt < 0) {
                releaseDark = DoorGrab.darkness(age(0f));
                releaseAt = mc.f_91073_.m_46467_();
            }
            return;
        }
        // Messages whose position is more than 100 from the player by m_203193_, or whose yaw is
        // not finite, are dropped.
        if (m.pos().m_203193_(mc.f_91074_.m_20182_()) > 100 || !Float.isFinite(m.yaw())) return;
        // A new token replaces any old scene and records the view and camera type to blend from
        // and restore later; a repeat of the current token during release is ignored, so a fading
        // scene is not revived.
        if (scene == null || !scene.token().equals(m.token())) {
            clear();
            previous = mc.f_91066_.m_92176_();
            initialYaw = mc.f_91074_.m_146908_();
            initialPitch = mc.f_91074_.m_146909_();
            releaseAt = -1;
            held.clear();
            lastTap = -100;
        } else if (releaseAt >= 0) return;
        scene = m;
        world = mc.f_91073_;
        received = mc.f_91073_.m_46467_();
        mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
    }

    public static boolean active() { return scene != null && releaseAt < 0; }

    /**
     * Scene age is the message's own age plus the level time passed since the last stage-1
     * message, plus the partial tick.
     */
    private static float age(float partial) {
        Minecraft mc = Minecraft.m_91087_();
        return scene == null || mc.f_91073_ == null
                ? 0f : scene.age() + mc.f_91073_.m_46467_() - received + partial;
    }

    // Smoothstep over [0, 1].
    private static float smooth(float x) {
        x = Mth.m_14036_(x, 0f, 1f);
        return x * x * (3f - 2f * x);
    }

    /**
     * Ramps 0 to 1 over the first 6 units of age, and 1 back to 0 over 6 units after release; at
     * age 3, x = 0.5 gives 0.5 * 0.5 * (3 - 1) = 0.5.
     */
    private static float strength(float partial) {
        Minecraft mc = Minecraft.m_91087_();
        if (scene == null || mc.f_91073_ == null) return 0f;
        return releaseAt >= 0
                ? 1f - smooth((mc.f_91073_.m_46467_() - releaseAt + partial) / 6f)
                : smooth(age(partial) / 6f);
    }

    /**
     * Only the gripped position is affected: it stays fully hidden while active, then after
     * release waits 6 units and fades in over the next 6; at 9 units after release, (9 - 6) / 6 =
     * 0.5 gives 0.5.
     */
    public static float faceAlpha(BlockPos pos, float partial) {
        Minecraft mc = Minecraft.m_91087_();
        if (scene == null || !scene.pos().equals(pos) || mc.f_91073_ == null) return 1f;
        return releaseAt < 0 ? 0f
                : smooth((mc.f_91073_.m_46467_() - releaseAt + partial - 6f) / 6f);
    }

    private static void clear() {
        Minecraft mc = Minecraft.m_91087_();
        scene = null;
        held.clear();
        releaseAt = -1;
        if (previous != null) {
            mc.f_91066_.m_92157_(previous);
            previous = null;
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END || scene == null) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != world || mc.f_91074_ == null || !mc.f_91074_.m_6084_()) {
            clear();
            return;
        }
        if (mc.m_91104_()) return;
        if (releaseAt >= 0) {
            // The 12-unit cleanup matches the end of the faceAlpha fade-in.
            if (mc.f_91073_.m_46467_() - releaseAt >= 12) clear();
            return;
        }
        // Release automatically once the grip has lasted too long.
        if (mc.f_91073_.m_46467_() - received > 30) {
            releaseDark = DoorGrab.darkness(age(0f));
            releaseAt = mc.f_91073_.m_46467_();
            return;
        }
        // The yaw sits inside a -35..35 window around the scene yaw and pitch inside -20..35; both
        // the set value and the f_19859_ / f_19860_ fields get the same number.
        mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        float yaw = scene.yaw() + Mth.m_14036_(
                Mth.m_14177_(mc.f_91074_.m_146908_() - scene.yaw()), -35f, 35f);
        mc.f_91074_.m_146922_(yaw);
        mc.f_91074_.f_19859_ = yaw;
        float pitch = Mth.m_14036_(mc.f_91074_.m_146909_(), -20f, 35f);
        mc.f_91074_.m_146926_(pitch);
        mc.f_91074_.f_19860_ = pitch;
        // Player motion is overwritten with Vec3.f_82478_ each tick while active.
        mc.f_91074_.m_20256_(Vec3.f_82478_);
    }

    @SubscribeEvent
    public static void key(InputEvent.Key e) {
        // Action 0 frees the key for the next tap; repeats (any action but 1) and keys already in
        // held are ignored.
        if (e.getAction() == 0) {
            held.remove(e.getKey());
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (!active() || mc.f_91074_ == null || mc.f_91080_ != null
                || e.getAction() != 1 || !held.add(e.getKey())) return;
        for (var k : new KeyMapping[]{mc.f_91066_.f_92085_, mc.f_91066_.f_92087_,
                mc.f_91066_.f_92086_, mc.f_91066_.f_92088_, mc.f_91066_.f_92089_, mc.f_91066_.f_92090_}) {
            // A tap is sent at most once per 3 units of level time, but a throttled press still
            // stops the search.
            if (k.m_90832_(e.getKey(), e.getScanCode())) {
                long now = mc.f_91073_.m_46467_();
                if (now - lastTap >= 3) {
                    lastTap = now;
                    ModNetwork.grabTap(scene.token());
                }
                return;
            }
        }
    }

    /**
     * LOWEST priority lets this run after other handlers, so their movement input is zeroed too.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void move(MovementInputUpdateEvent e) {
        if (!active()) return;
        Input i = e.getInput();
        i.f_108567_ = 0f;
        i.f_108566_ = 0f;
        i.f_108572_ = false;
        i.f_108573_ = false;
        i.f_108568_ = false;
        i.f_108569_ = false;
        i.f_108570_ = false;
        i.f_108571_ = false;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hand(RenderHandEvent e) {
        // The hand stays hidden through the release fade too, as long as strength is above zero.
        if (scene != null && strength(e.getPartialTick()) > 0f) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void interaction(InputEvent.InteractionKeyMappingTriggered e) {
        if (active()) {
            e.setCanceled(true);
            e.setSwingHand(false);
        }
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles e) {
        if (scene == null) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91073_ != world) return;
        float partial = (float) e.getPartialTick();
        float w = strength(partial);
        // Lowers the camera by up to 0.38 in proportion to strength, during release as well.
        e.getCamera().m_90581_(e.getCamera().m_90583_().m_82520_(0, -0.38 * w, 0));
        if (active()) {
            float yaw = scene.yaw() + Mth.m_14036_(
                    Mth.m_14177_(mc.f_91074_.m_146908_() - scene.yaw()), -35f, 35f);
            // Blend from the view held before the grip into the constrained view.
            float enter = smooth(age(partial) / 6f);
            // Yaw moves the share enter of the m_14177_ difference from the initial yaw, and pitch
            // is combined with m_14179_ using the same enter; with enter 0.5, initial yaw 10 and
            // target 30, yaw becomes 20.
            yaw = initialYaw + Mth.m_14177_(yaw - initialYaw) * enter;
            float pitch = Mth.m_14179_(enter, initialPitch,
                    Mth.m_14036_(mc.f_91074_.m_146909_(), -20f, 35f));
            e.setYaw(yaw);
            e.setPitch(pitch);
            e.getCamera().m_90572_(yaw, pitch);
        }
    }

    @SubscribeEvent
    public static void arm(RenderLevelStageEvent e) {
        if (scene == null || e.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91073_ != world) return;
        float w = strength(e.getPartialTick());
        if (w <= 0f) return;
        DoorGroups.Group group = DoorGroups.resolve(mc.f_91073_, scene.pos());
        if (group == null) return;
        PoseStack pose = e.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        pose.m_85836_();
        pose.m_252781_(e.getCamera().m_253121_());
        double t = mc.f_91073_.m_46467_() + (double) e.getPartialTick();
        // After a tap, a sine shake of amplitude 0.018 runs for 5 units while the scene is active.
        float shake = active() && t - lastTap < 5f
                ? (float) Math.sin((t - lastTap) * 2.7) * 0.018f : 0f;
        // The arm slides up as strength rises: its vertical offset is -0.73 at w = 0 and -0.23 at
        // w = 1.
        pose.m_85837_(shake, -0.23 - (1f - w) * 0.5, -0.57);
        var wood = DoorFace.material(group.block());
        int light = LevelRenderer.m_109541_(mc.f_91073_, mc.f_91074_.m_20183_());
        // Both light components are raised to at least 5 so the arm never renders fully dark.
        light = LightTexture.m_109885_(
                Math.max(5, LightTexture.m_109883_(light)), Math.max(5, LightTexture.m_109894_(light)));
        cube(pose, buffers, wood, -0.39, -0.055, -0.035, 0.81f, 0.115f, 0.13f, light);
        cube(pose, buffers, wood, 0.36, -0.055, -0.035, 0.13f, 0.14f, 0.43f, light);
        cube(pose, buffers, wood, -0.48, -0.065, -0.045, 0.18f, 0.145f, 0.16f, light);
        pose.m_85849_();
        // The buffer source is flushed here so the arm is drawn during this stage.
        buffers.m_109911_();
    }

    /**
     * Draws the default-state model of b translated to (x, y, z) and scaled by (sx, sy, sz),
     * inside its own push/pop so the caller's pose is unchanged.
     */
    private static void cube(PoseStack pose, MultiBufferSource buffers, Block b,
            double x, double y, double z, float sx, float sy, float sz, int light) {
        pose.m_85836_();
        pose.m_85837_(x, y, z);
        pose.m_85841_(sx, sy, sz);
        Minecraft.m_91087_().m_91289_().m_110912_(b.m_49966_(),
                pose, buffers, light, OverlayTexture.f_118083_);
        pose.m_85849_();
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void dark(RenderGuiEvent.Pre e) {
        if (scene == null) return;
        // While releasing, the darkness captured at release is scaled down by the fading strength.
        float a = releaseAt < 0 ? DoorGrab.darkness(age(e.getPartialTick()))
                : releaseDark * strength(e.getPartialTick());
        if (a <= 0f) return;
        GuiGraphics g = e.getGuiGraphics();
        // Alpha is the top byte of a black fill; a = 0.5 gives 127 << 24.
        g.m_280509_(0, 0, g.m_280182_(), g.m_280206_(), (int) (255f * a) << 24);
    }
}
