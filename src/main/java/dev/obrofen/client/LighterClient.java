/*
 * Drives the per-hand face animation and voice beats for a held Items.f_42409_ stack on the
 * client. Server messages (receive, receiveReaction), a right-click handler and swing detection in
 * tick all choose a face through react, which sets expression and reactionUntil for one hand. Each
 * tick, tick plays the Followup beats that are due, returns expired faces to CALM and eases nine
 * cell weights toward the chosen cell. render draws the item itself and projects a face quad into
 * screenCorners, beginFrame clears visible at every frame start, and faceOverlay then draws the
 * blended atlas cells at those corners. resetWorld runs at the start of most entry points and
 * wipes all shared state whenever mc.f_91073_ changes by reference.
 */
package dev.obrofen.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.obrofen.LighterCompanion;
import dev.obrofen.ModNetwork;
import dev.obrofen.TsundereBlocks;

import java.util.Arrays;
import java.util.Comparator;
import java.util.PriorityQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Client side of the lighter: expression faces drawn over the held item, plus its voice cues,
 * captions and scheduled laugh/cool-down beats.
 */
@Mod.EventBusSubscriber(modid = "tsundereblocks", value = Dist.CLIENT)
public final class LighterClient {

    /**
     * A beat queued for later, compared against `now` in tick. When cool is true it uses the
     * ACTION face, the "lighter_cool" sound and a 21-tick hold. Otherwise floorMod(variant, 3)
     * picks one of three laugh sounds and hold lengths.
     */
    private record Followup(long due, int hand, int variant, boolean cool) {}

    /**
     * Atlas cell i sits at column i % 3 and row i / 3, so cell 5 is column 2, row 1. Every reset
     * and every expired reaction returns the face here.
     */
    private static final int CALM = 5;
    /**
     * faceOverlay reads this texture as a 3x3 grid of 418-pixel cells in a 1254-pixel square.
     */
    private static final ResourceLocation ATLAS =
            new ResourceLocation("tsundereblocks", "textures/item/lighter/expressions.png");

    // [hand][cell], main hand first. weights: what is drawn, eased toward the target cell each tick;
    // previous: last tick's weights, for interpolation.
    private static final float[][] weights = new float[2][9];
    private static final float[][] previous = new float[2][9];
    // Screen position of the face quad, captured during the hand render and drawn by faceOverlay
    // after the GUI. Four corners, coordinates in [0..1].
    private static final float[][] screenCorners = new float[2][8];
    /**
     * Set true by render only when all four corners project in front of the camera. faceOverlay
     * skips any hand whose entry is false.
     */
    private static final boolean[] visible = new boolean[2];
    static { weights[0][CALM] = previous[0][CALM] = weights[1][CALM] = previous[1][CALM] = 1f; }

    /**
     * Each pool holds two distinct cells, so react's repeat-avoidance always switches to the other
     * cell when the roll lands on the face already shown. TEASE and ACTION hold the same two cells
     * in a different order.
     */
    private static final int[] TEASE = {1, 6};
    private static final int[] LAUGH = {3, 7};
    private static final int[] ACTION = {6, 1};
    private static final int[] RELAXED = {1, 5};
    /**
     * Target cell per hand, which the weights ease toward. tick resets it to CALM once the tick
     * count reaches reactionUntil[h].
     */
    private static final int[] expression = {CALM, CALM};
    private static final long[] reactionUntil = {0, 0};
    /**
     * Per-hand cooldown for swing reactions, set to now + 12 on every qualifying swing.
     */
    private static final long[] actionAfter = {0, 0}; // per hand
    /**
     * Holds last tick's swing flag, so only a false-to-true edge counts as a fresh swing.
     */
    private static boolean wasSwinging = false;
    private static Object world = null; // typed Object on purpose: only ever compared by reference identity
    /**
     * age is -1 when idle and 0 right after a cue. tick counts it up and drops it back to -1 on
     * reaching END_AT.
     */
    private static int age = -1;
    private static int hand, variant;
    /**
     * laughHand, laughVariant and laughUntil are written by the most recent due beat in tick and
     * cleared by resets.
     */
    private static int laughHand, laughVariant;
    private static long laughUntil;
    // scheduled laugh/cool-down beats, soonest first
    private static final PriorityQueue<Followup> followups =
            new PriorityQueue<>(Comparator.comparingLong(Followup::due));
    // Beat timings in ticks.
    private static final int LAUGH_AT = 75, COOL_AT = 132, END_AT = 153;

    // Server cue: tease now, then schedule the cool-down and laugh beats.
    public static void receive(ModNetwork.LighterCue msg) {
        var mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        // This runs before any state is written. Otherwise, when the cue is the first event in a
        // new world, the next tick's resetWorld would clear the beats queued here.
        resetWorld();
        hand = msg.hand(); variant = msg.variant(); age = 0;
        // The tease face holds until exactly when the first beat falls due, so the cool beat takes
        // over with no calm gap.
        react(hand, TEASE, mc.f_91073_.m_46467_() + LAUGH_AT);
        while (followups.size() > 30) followups.poll();
        // Before adding, the queue is trimmed to 30 by polling its soonest entries, so it holds at
        // most 32 afterwards. With now = 1000, the cool beat is due at 1075 and holds until 1096.
        // The laugh beat is due at 1116, 20 ticks after the cool face ends.
        followups.add(new Followup(mc.f_91073_.m_46467_() + LAUGH_AT, hand, variant, true));
        followups.add(new Followup(mc.f_91073_.m_46467_() + LAUGH_AT + 21 + 20, hand, variant, false));
        // The tease voice and caption are played only when the m_188499_ roll returns true. The
        // face and beats are always set.
        if (mc.f_91073_.f_46441_.m_188499_()) {
            play("lighter_tease");
            Subtitles.add("subtitle.tsundereblocks.lighter_tease_" + variant, mc.f_91074_.m_20183_());
        }
    }

    /** Server echo of a lighter reaction: face for the cue, an optional follow-up laugh, voice and caption. */
    public static void receiveReaction(ModNetwork.LighterReaction msg) {
        var mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        resetWorld();
        // face pool per cue
        int[] faces = switch (msg.cue()) {
            case 8 -> LAUGH;
            case 2 -> new int[]{6, 7};
            case 4 -> new int[]{3, 7};
            case 10, 11 -> new int[]{3, 7};
            case 1, 3, 7 -> RELAXED;
            default -> TEASE;
        };
        // The cue indexes DURATIONS, SOUNDS and CAPTIONS directly, so a cue outside those arrays
        // throws ArrayIndexOutOfBoundsException.
        react(msg.hand(), faces, mc.f_91073_.m_46467_() + LighterCompanion.DURATIONS[msg.cue()]);
        // Cues of 12 and above queue a laugh beat 20 ticks after the reaction ends. Its variant
        // comes from m_188503_(3), and tick folds it into 0..2 with floorMod anyway.
        if (msg.cue() >= 12) {
            while (followups.size() > 30) followups.poll();
            followups.add(new Followup(mc.f_91073_.m_46467_() + LighterCompanion.DURATIONS[msg.cue()] + 20, msg.hand(), mc.f_91073_.f_46441_.m_188503_(3), false));
        }
        String sound = LighterCompanion.SOUNDS[msg.cue()];
        // When positional, the voice plays at msg.pos through the level. Otherwise it plays
        // through play. The caption uses msg.pos in both cases.
        if (msg.positional())
            mc.f_91073_.m_245747_(msg.pos(), TsundereBlocks.VOICES.get(sound).get(), SoundSource.PLAYERS, 1f, 1f, false);
        else play(sound);
        Subtitles.add("subtitle.tsundereblocks.lighter_reaction_" + LighterCompanion.CAPTIONS[msg.cue()], msg.pos());
    }

    // A client-side ignition right-click teases immediately unless a reaction is already running.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void ignitionGesture(PlayerInteractEvent.RightClickBlock event) {
        var mc = Minecraft.m_91087_();
        // Runs at LOWEST priority, so any DENY set by other handlers on getUseItem is already
        // visible. The method bails unless the event entity is mc.f_91074_, the stack is the item,
        // and the target block state matches Blocks.f_50077_.
        if (mc.f_91073_ == null || mc.f_91074_ == null || !event.getLevel().m_5776_() || event.getEntity() != mc.f_91074_
                || mc.f_91074_.m_5833_() || !event.getItemStack().m_150930_(Items.f_42409_)
                || event.getUseItem() == Event.Result.DENY
                || !event.getLevel().m_8055_(event.getPos()).m_60713_(Blocks.f_50077_)) return;
        resetWorld();
        int h = event.getHand() == InteractionHand.MAIN_HAND ? 0 : 1;
        long now = mc.f_91073_.m_46467_();
        // A running reaction is never cut short here. Otherwise a 12-tick tease shows, with no
        // sound or caption.
        if (now >= reactionUntil[h]) react(h, TEASE, now + 12);
    }

    /** Picks a face from the pool, avoiding the one already shown, and holds it until the given time. */
    private static void react(int h, int[] pool, long until) {
        // This reads mc.f_91073_ without a null check, so callers must already have checked it.
        var random = Minecraft.m_91087_().f_91073_.f_46441_;
        int pick = random.m_188503_(pool.length);
        // Example: the current face is 6 and the pool is TEASE {1, 6}. A roll of 1 hits 6, so pick
        // becomes (1 + 1) % 2 = 0 and the face becomes 1.
        if (pool[pick] == expression[h]) pick = (pick + 1) % pool.length;
        expression[h] = pool[pick];
        // This overwrites the end time even when the new one is earlier than a running reaction's.
        reactionUntil[h] = until;
    }

    private static void play(String name) {
        Minecraft.m_91087_().m_91106_()
                .m_120367_(SimpleSoundInstance.m_119755_(TsundereBlocks.VOICES.get(name).get(), 1f, 1f));
    }

    /**
     * The check is by reference, so changing to null also counts as a change and clears state when
     * leaving a world.
     */
    private static void resetWorld() {
        var mc = Minecraft.m_91087_();
        if (world == mc.f_91073_) return;
        world = mc.f_91073_; age = -1; laughUntil = 0; followups.clear();
        Arrays.fill(expression, CALM); Arrays.fill(reactionUntil, 0);
        Arrays.fill(actionAfter, 0);
        wasSwinging = false;
        // previous is set equal to weights so the next frame does not interpolate from the old
        // face.
        for (int h = 0; h < 2; h++) for (int i = 0; i < 9; i++) weights[h][i] = previous[h][i] = i == CALM ? 1f : 0f;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the logic runs once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        var mc = Minecraft.m_91087_();
        resetWorld();
        // resetWorld runs before the null check so state clears as soon as mc.f_91073_ becomes
        // null. When m_91104_ is true, easing and beats freeze.
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.m_91104_()) return;
        // When m_6084_ is false, beats and age clear, but faces and weights keep their values.
        if (!mc.f_91074_.m_6084_()) { age = -1; followups.clear(); laughUntil = 0; return; }

        if (age >= 0 && ++age >= END_AT) age = -1;
        long now = mc.f_91073_.m_46467_();
        // play every scheduled beat that is due
        while (!followups.isEmpty() && followups.peek().due <= now) {
            var due = followups.poll();
            laughHand = due.hand; laughVariant = due.variant;
            // The hold is 21 ticks for a cool beat. For a laugh it is 37, 19 or 17 ticks by
            // floorMod(variant, 3), so a variant of -1 maps to 2 and holds 17.
            laughUntil = now + (due.cool ? 21 : new int[]{37, 19, 17}[Math.floorMod(due.variant, 3)]);
            react(laughHand, due.cool ? ACTION : LAUGH, laughUntil);
            play(due.cool ? "lighter_cool" : new String[]{"lighter_laugh", "lighter_pupu", "lighter_ora_laugh"}[Math.floorMod(due.variant, 3)]);
            // The caption key uses the raw variant, unlike the sound and hold lookups, which fold
            // it.
            Subtitles.add(due.cool ? "subtitle.tsundereblocks.lighter_cool" : "subtitle.tsundereblocks.lighter_laugh_" + due.variant, mc.f_91074_.m_20183_());
        }
        // A fresh swing with the lighter usually reacts locally, with a per-hand cooldown.
        boolean swinging = mc.f_91074_.f_20911_;
        if (swinging && !wasSwinging) {
            // OFF_HAND maps to index 1 and anything else to 0, matching the arrays'
            // main-hand-first order.
            int h = mc.f_91074_.f_20912_ == InteractionHand.OFF_HAND ? 1 : 0;
            var held = mc.f_91074_.m_21120_(h == 0 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
            if (held.m_150930_(Items.f_42409_) && now >= reactionUntil[h] && now >= actionAfter[h]) {
                // The cooldown is set before the 0.65 roll, so a roll that shows nothing still
                // blocks swing reactions for 12 ticks.
                actionAfter[h] = now + 12;
                if (mc.f_91073_.f_46441_.m_188501_() < 0.65F)
                    react(h, ACTION, now + 9 + mc.f_91073_.f_46441_.m_188503_(15));
            }
        }
        wasSwinging = swinging;

        for (int h = 0; h < 2; h++) {
            // Once the tick count reaches reactionUntil[h], the hand returns to CALM. This covers
            // expired reactions from every source.
            if (now >= reactionUntil[h]) expression[h] = CALM; // reaction over: back to calm
            int target = expression[h];
            for (int i = 0; i < 9; i++) {
                previous[h][i] = weights[h][i];
                // Each tick closes 42% of the gap. A weight rising from 0 goes 0.42, 0.664, 0.805,
                // and the old cell falls 1, 0.58, 0.336. If the weights sum to 1 they stay at 1,
                // because their targets sum to 1.
                weights[h][i] += ((i == target ? 1f : 0f) - weights[h][i]) * 0.42F;
            }
        }
    }

    /**
     * Draws the held lighter ourselves and records where its face quad lands on screen, so the
     * overlay can draw the expression cells there later.
     */
    @SubscribeEvent
    public static void render(RenderHandEvent event) {
        var mc = Minecraft.m_91087_();
        // Stacks of any other item return early and keep their normal hand rendering.
        if (mc.f_91074_ == null || !event.getItemStack().m_150930_(Items.f_42409_)) return;

        // Cancelling the event suppresses the normal hand render, so this method alone draws the
        // item.
        event.setCanceled(true);
        int h = event.getHand() == InteractionHand.MAIN_HAND ? 0 : 1;
        boolean mainArm = mc.f_91074_.m_5737_() == HumanoidArm.RIGHT;
        // With m_5737_ RIGHT, the main hand is drawn on the right and the off hand on the left.
        // Any other arm value flips both.
        boolean right = mainArm == (h == 0); // true when this hand is drawn on the right side
        float sign = right ? 1f : -1f;
        float sway = Mth.m_14031_(Mth.m_14116_(event.getSwingProgress()) * (float) Math.PI);
        var pose = event.getPoseStack();
        pose.m_85836_();
        // The item is pushed down 0.48 per unit of equip progress. sway moves it inward, up and
        // back.
        pose.m_85837_(sign * (0.29 - 0.10 * sway), -0.24 - 0.48 * event.getEquipProgress() + 0.065 * sway, -0.64 - 0.10 * sway);
        pose.m_85841_(0.53f, 0.53f, 0.53f);
        var ir = mc.m_91291_();
        var bakedItem = ir.m_174264_(event.getItemStack(), mc.f_91073_, mc.f_91074_, 0);
        ir.m_115143_(event.getItemStack(), ItemDisplayContext.NONE,
                !right, pose, event.getMultiBufferSource(), event.getPackedLight(),
                OverlayTexture.f_118083_, bakedItem);
        if (event.getMultiBufferSource() instanceof MultiBufferSource.BufferSource flush) flush.m_109911_();
        // This offset is applied after the item is drawn, so it moves only the projected face
        // quad.
        pose.m_85837_(-0.035, 0.035, 0.07);
        // project the face corners to normalized screen coordinates
        var clip = new Matrix4f(RenderSystem.getProjectionMatrix())
                .mul(RenderSystem.getModelViewMatrix()).mul(pose.m_85850_().m_252922_());
        // The quad is 0.78 by 0.74, centred on the origin. Its corners run top-left, bottom-left,
        // bottom-right, top-right, which matches the uv order in faceOverlay.
        float[] local = {-0.39f, 0.37f, -0.39f, -0.37f, 0.39f, -0.37f, 0.39f, 0.37f};
        visible[h] = true;
        for (int l = 0; l < 4; l++) {
            var cv = clip.transform(new Vector4f(local[l * 2], local[l * 2 + 1], 0f, 1f));
            // After a break, later corners keep last frame's values, but visible is false so they
            // are never drawn.
            if (!Float.isFinite(cv.w) || cv.w <= 0.001f) { visible[h] = false; break; } // behind the camera: no mapping
            // Converts to [0, 1] with y flipped so the top is 0. An x, y of (0.5, 0.5) becomes
            // (0.75, 0.25).
            screenCorners[h][l * 2] = (cv.x / cv.w + 1f) * 0.5f;
            screenCorners[h][l * 2 + 1] = (1f - cv.y / cv.w) * 0.5f;
        }
        pose.m_85849_();
    }

    @SubscribeEvent
    public static void beginFrame(TickEvent.RenderTickEvent event) {
        // If render is not called for a hand this frame, that hand's face stays hidden, so stale
        // corners are never drawn.
        if (event.phase == TickEvent.Phase.START)
            visible[0] = visible[1] = false; // only the current frame's render can re-arm the overlay
    }

    /** Draws the blended expression cells over the held lighter, after the rest of the GUI. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void faceOverlay(RenderGuiEvent.Post event) {
        var mc = Minecraft.m_91087_();
        // The overlay is skipped while f_91080_ is set, while f_92062_ is true or when
        // m_92176_().m_90612_() is false.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91080_ != null || mc.f_91066_.f_92062_
                || !mc.f_91066_.m_92176_().m_90612_()) return;
        if (!visible[0] && !visible[1]) return;

        var gfx = event.getGuiGraphics();
        gfx.m_280262_();
        // Depth is off so the faces draw over everything else, and blending lets the weights act
        // as alpha.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, ATLAS);
        RenderSystem.setShaderColor(1, 1, 1, 1);
        // The finally block restores depth, blend and shader colour even if building vertices
        // throws.
        try {
            var buffer = Tesselator.m_85913_().m_85915_();
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
            var matrix = gfx.m_280168_().m_85850_().m_252922_();
            // screenCorners holds fractions, so they are scaled by these two sizes from gfx to get
            // GUI coordinates.
            float w = gfx.m_280182_(), hgt = gfx.m_280206_();
            for (int h = 0; h < 2; h++) {
                if (!visible[h]) continue;
                var held = mc.f_91074_.m_21120_(h == 0 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
                // The stack is checked again because the corners came from render; the hand is
                // skipped if the item has changed since.
                if (!held.m_150930_(Items.f_42409_)) continue;
                for (int i = 0; i < 9; i++) {
                    // The alpha interpolates between last tick's and this tick's weight by partial
                    // tick. Cells below 0.003 are skipped.
                    float a = Mth.m_14179_(event.getPartialTick(), previous[h][i], weights[h][i]);
                    if (a < 0.003f) continue;
                    // cell i of the 3x3 atlas, inset by half a texel
                    float u0 = (i % 3 * 418 + 0.5f) / 1254f, u1 = ((i % 3 + 1) * 418 - 0.5f) / 1254f;
                    float v0 = (i / 3 * 418 + 0.5f) / 1254f, v1 = ((i / 3 + 1) * 418 - 0.5f) / 1254f;
                    float[] uv = {u0, v0, u0, v1, u1, v1, u1, v0}; // in screenCorners order
                    for (int c = 0; c < 4; c++)
                        buffer.m_252986_(matrix, screenCorners[h][c * 2] * w, screenCorners[h][c * 2 + 1] * hgt, 0)
                                .m_7421_(uv[c * 2], uv[c * 2 + 1]).m_85950_(1f, 1f, 1f, a).m_5752_();
                }
            }
            // Quads for both hands collect in the single buffer begun before the loop and are
            // submitted once here.
            BufferUploader.m_231202_(buffer.m_231175_());
        } finally {
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.disableBlend();
            RenderSystem.setShaderColor(1, 1, 1, 1);
        }
    }
}
