/*
 * Client-side animated faces for door groups. Faces are stored per group root, capped at 128, and
 * dropped whenever the client world object changes. Network handlers set trust, lock expiry, timed
 * expressions and slaps. The client tick prunes and discovers doors near the player and eases each
 * face's anchor and expression weights. The level render pass lazily builds a 3×3 expression
 * atlas, then draws blended expression quads, a trust heart and a brief slap paw. A right-click
 * hook cancels door use while a door is locked or the player isn't sneaking, and a reload listener
 * forces the atlas to be rebuilt.
 */
package dev.obrofen.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import dev.obrofen.DoorAudio;
import dev.obrofen.DoorGroups;
import dev.obrofen.FacePixel;
import dev.obrofen.ModNetwork;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.LoggerFactory;

/**
 * The class extends RenderType so that the protected composite-state builder and the state
 * constants used for HEART are in scope.
 */
@Mod.EventBusSubscriber(modid = "tsundereblocks", value = Dist.CLIENT)
public final class DoorFace extends RenderType {
    /**
     * Each expression occupies a CELL×CELL square; SIZE is the side of the 3×3 atlas, so 192
     * pixels.
     */
    private static final int CELL = 64;
    private static final int SIZE = CELL * 3;

    /**
     * Mutable per-door state, written by status, receive and tick and read by render and click.
     * Times are world ticks.
     */
    private static final class Face {
        /**
         * One weight per atlas cell. The weights start fully on cell 0, and tick's easing keeps
         * their sum at 1.
         */
        final float[] weights = {1, 0, 0, 0, 0, 0, 0, 0, 0};
        int expression;
        int side = 1;
        int trust;
        long until;
        /**
         * Starting at -100 keeps render's 12-tick slap window closed until a real slap tick is
         * recorded.
         */
        long slap = -100;
        long blinkAt;
        long locked;
        boolean laughing;
        Vec3 anchor;
        Vec3 previousAnchor;
    }

    private static boolean ready;
    private static boolean failed;
    /**
     * Holds the last seen client level, compared by identity in reset; a new or null level empties
     * FACES.
     */
    private static Object world;
    /**
     * Keyed by group root so that every position of one door group shares a single Face. Iteration
     * follows insertion order.
     */
    private static final Map<BlockPos, Face> FACES = new LinkedHashMap<>();

    private DoorFace(String name, VertexFormat vertex, VertexFormat.Mode mode, int buffer, boolean crumbling, boolean delayed,
            Runnable begin, Runnable end) {
        super(name, vertex, mode, buffer, crumbling, delayed, begin, end);
    }

    /**
     * Returns the shared Face for the group containing block, creating it on first use. Returns
     * null for non-door positions, or when 128 roots are already tracked and this root isn't one
     * of them.
     */
    private static Face face(BlockPos block) {
        var level = Minecraft.m_91087_();
        DoorGroups.Group group = DoorGroups.resolve(level.f_91073_, block);
        if (group == null) {
            return null;
        }
        if (FACES.size() >= 128 && !FACES.containsKey(group.root())) {
            return null;
        }
        return FACES.computeIfAbsent(group.root(), ignored -> new Face());
    }
    private static final ResourceLocation SOURCE =
            new ResourceLocation("tsundereblocks", "textures/door/expressions.png");
    private static final ResourceLocation PIXELS =
            new ResourceLocation("tsundereblocks", "dynamic/door_pixels");
    /**
     * Draws the face quads with the atlas that textures() registers under PIXELS.
     */
    private static final RenderType FACE = RenderType.m_110473_(PIXELS);
    /**
     * Untextured quads for the heart. heart() writes only position and colour for each vertex.
     */
    private static final RenderType HEART = RenderType.m_173215_("door_trust", DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS, 1024, false, false,
            CompositeState.m_110628_().m_173292_(f_173104_)
                    .m_110685_(f_110139_).m_110663_(f_110113_)
                    .m_110687_(f_110115_).m_110661_(f_110110_).m_110691_(false));

    /**
     * Applies a door status packet. reset runs first so a packet arriving after a world change
     * never reuses a stale Face.
     */
    public static void status(ModNetwork.DoorStatus info) {
        var level = Minecraft.m_91087_();
        reset(level);
        // The distance cutoff here is 625, slightly wider than the 576 used by receive.
        if (level.f_91073_ == null || level.f_91074_ == null || info.pos().m_203193_(level.f_91074_.m_20182_()) > 625) {
            return;
        }
        Face instance = face(info.pos());
        if (instance == null) {
            return;
        }
        // A negative trust leaves the stored value unchanged, so status can update only the lock.
        if (info.trust() >= 0) {
            instance.trust = info.trust();
        }
        // click compares this absolute expiry tick against world time. For example, lockTicks 40
        // at tick 1000 refuses clicks until tick 1040.
        instance.locked = level.f_91073_.m_46467_() + info.lockTicks();
    }

    /**
     * Starts a timed expression on a door's face, optionally with a slap and a subtitle.
     */
    public static void receive(ModNetwork.DoorCue cue) {
        var level = Minecraft.m_91087_();
        reset(level);
        if (level.f_91073_ == null || level.f_91074_ == null || cue.pos().m_203193_(level.f_91074_.m_20182_()) > 576) {
            return;
        }
        Face instance = face(cue.pos());
        if (instance == null) {
            return;
        }
        instance.expression = cue.expression();
        instance.until = level.f_91073_.m_46467_() + cue.ticks();
        // Expression 3 selects the faster, wider laughing motion in render.
        instance.laughing = cue.expression() == 3;
        if (cue.slap()) {
            instance.slap = level.f_91073_.m_46467_();
            // The sign of side chooses which way the paw faces. render mirrors the facing when
            // side is negative.
            instance.side = cue.side();
        }
        if (cue.line() > 0) {
            // The subtitle lasts 12 ticks longer than the expression.
            Subtitles.add("subtitle.tsundereblocks." + DoorAudio.name(cue.line()), cue.pos(), cue.ticks() + 12);
        }
    }
    private static void reset(Minecraft level) {
        if (world != level.f_91073_) {
            world = level.f_91073_;
            FACES.clear();
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void click(PlayerInteractEvent.RightClickBlock event) {
        // Acts only when the level's f_46443_ flag is set and the player's m_5833_ check is false.
        if (!event.getLevel().f_46443_ || event.getEntity().m_5833_()) {
            return;
        }
        DoorGroups.Group group = DoorGroups.resolve(event.getLevel(), event.getPos());
        if (group == null) {
            return;
        }
        // Uses get, not face(), so clicking a door with no tracked Face never creates one and
        // never counts as locked.
        Face instance = FACES.get(group.root());
        // Locked doors refuse the interaction even for sneaking players.
        boolean denied = instance != null && instance.locked > event.getLevel().m_46467_();
        // Cancels with a SUCCESS result when the lock is active, or when the player isn't sneaking
        // on any door block other than Blocks.f_50166_.
        if (denied || (!event.getEntity().m_6144_() && group.block() != Blocks.f_50166_)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        var level = Minecraft.m_91087_();
        reset(level);
        // Nothing advances while the client is in the m_91104_ state, so weights and anchors
        // freeze.
        if (level.f_91073_ == null || level.f_91074_ == null || level.m_91104_()) {
            return;
        }

        long now = level.f_91073_.m_46467_();
        // Every 10 ticks, drops faces beyond the 324 cutoff, faces whose position no longer
        // resolves to a group, and faces whose key is no longer that group's root.
        if (now % 10 == 0) {
            FACES.entrySet().removeIf(item -> {
                DoorGroups.Group group = DoorGroups.resolve(level.f_91073_, item.getKey());
                return item.getKey().m_203193_(level.f_91074_.m_20182_()) > 324 || group == null
                        || !group.root().equals(item.getKey());
            });
        }
        // Every 20 ticks, scans a 17×7×17 box around the player (2,023 positions) and registers
        // each loaded lower door half, stopping early once 128 faces exist.
        if (now % 20 == 0) {
            var center = level.f_91074_.m_20183_();
            for (var block : BlockPos.m_121940_(center.m_7918_(-8, -3, -8), center.m_7918_(8, 3, 8))) {
                if (FACES.size() >= 128) {
                    break;
                }
                if (!level.f_91073_.m_46805_(block)) {
                    continue;
                }
                BlockState state = level.f_91073_.m_8055_(block);
                if (DoorGroups.supported(state) && state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER) {
                    face(block);
                }
            }
        }

        for (var item : FACES.entrySet()) {
            Face instance = item.getValue();
            DoorGroups.Group group = DoorGroups.resolve(level.f_91073_, item.getKey());
            if (group == null) {
                continue;
            }
            // The target is computed relative to the player's eye position, so the face follows
            // where it is seen from.
            Vec3 target = DoorGroups.faceCenter(level.f_91073_, group, level.f_91074_.m_146892_());
            // On the first tick the anchor snaps to the target, so the face doesn't slide in from
            // elsewhere.
            if (instance.anchor == null) {
                instance.anchor = target;
            }
            // Keeping the previous anchor lets render interpolate by partial tick. The anchor then
            // moves halfway to the target each tick, so a gap of 1.0 closes to 0.5, then 0.25.
            instance.previousAnchor = instance.anchor;
            instance.anchor = instance.anchor.m_165921_(target, 0.5);

            // While no expression is active the face is neutral (cell 0) and blinks with cell 8.
            boolean emotion = now < instance.until;
            int selected = emotion ? instance.expression : 0;
            if (!emotion) {
                // Once a blink has shown for 3 ticks (blinkAt to blinkAt+2), the next one is
                // scheduled 55 to 154 ticks ahead. The initial blinkAt of 0 triggers scheduling on
                // the first idle tick.
                if (now >= instance.blinkAt + 3) {
                    instance.blinkAt = now + 55 + level.f_91073_.f_46441_.m_188503_(100);
                }
                if (now >= instance.blinkAt) {
                    selected = 8;
                }
            }

            // Each weight moves 38% of the way toward a one-hot target: 0 becomes 0.38, then
            // 0.6156, then 0.7617. Because every weight eases toward targets summing to 1, the
            // total stays 1 and cells cross-fade.
            for (int i = 0; i < 9; i++) {
                instance.weights[i] += ((i == selected ? 1 : 0) - instance.weights[i]) * 0.38f;
            }
        }
    }

    /**
     * Builds the atlas once and caches success in ready; failed stops retries until the reload
     * listener clears both flags.
     */
    private static boolean textures(Minecraft level) {
        if (ready) {
            return true;
        }
        if (failed) {
            return false;
        }
        try (var input = level.m_91098_().m_215593_(SOURCE).m_215507_();
                var source = NativeImage.m_85058_(input)) {
            var target = new NativeImage(SIZE, SIZE, true);
            int width = source.m_84982_();
            int height = source.m_85084_();
            // Downscale the sheet, averaging colours weighted by alpha.
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    int alpha = 0;
                    int red = 0;
                    int green = 0;
                    int blue = 0;
                    int count = 0;
                    // Each target pixel box-averages its source span. A 384-wide sheet gives 2×2
                    // blocks. A sheet smaller than SIZE leaves some spans empty, and the alpha ==
                    // 0 checks then avoid dividing by a zero count.
                    for (int sy = y * height / SIZE; sy < (y + 1) * height / SIZE; sy++) {
                        for (int sx = x * width / SIZE; sx < (x + 1) * width / SIZE; sx++) {
                            int argb = source.m_84985_(sx, sy);
                            int weight = argb >>> 24;
                            alpha += weight;
                            // Channels are read and written in the same packed order, with the
                            // lowest byte taken as red, so colours round-trip unchanged.
                            red += (argb & 255) * weight;
                            green += (argb >>> 8 & 255) * weight;
                            blue += (argb >>> 16 & 255) * weight;
                            count++;
                        }
                    }
                    int mean = alpha == 0 ? 0 : alpha / count;
                    target.m_84988_(x, y, mean << 24 | (alpha == 0 ? 0 : blue / alpha) << 16
                            | (alpha == 0 ? 0 : green / alpha) << 8 | (alpha == 0 ? 0 : red / alpha));
                }
            }
            // Dilate and blur the alpha within each cell to build the skin backdrop.
            float[] close = new float[SIZE * SIZE];
            float[] horizontal = new float[SIZE * SIZE];
            int radius = 3;
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    int coverage = 0;
                    // A 3×3 maximum of alpha, clipped so neighbours never cross into another CELL
                    // square. This keeps one expression's backdrop from bleeding into the next.
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dx = -1; dx <= 1; dx++) {
                            int nx = x + dx;
                            int ny = y + dy;
                            if (nx >= 0 && nx < SIZE && ny >= 0 && ny < SIZE
                                    && nx / CELL == x / CELL && ny / CELL == y / CELL) {
                                coverage = Math.max(coverage, target.m_84985_(nx, ny) >>> 24);
                            }
                        }
                    }
                    close[y * SIZE + x] = coverage;
                }
            }
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    float value = 0;
                    float weight = 0;
                    // Horizontal pass of a separable triangular blur with weights 1,2,3,4,3,2,1.
                    // Dividing by the accumulated weight renormalises taps clipped at cell edges.
                    for (int d = -radius; d <= radius; d++) {
                        int nx = x + d;
                        if (nx >= 0 && nx < SIZE && nx / CELL == x / CELL) {
                            float influence = radius + 1 - Math.abs(d);
                            value += close[y * SIZE + nx] * influence;
                            weight += influence;
                        }
                    }
                    horizontal[y * SIZE + x] = value / weight;
                }
            }
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    float value = 0;
                    float weight = 0;
                    for (int d = -radius; d <= radius; d++) {
                        int ny = y + d;
                        if (ny >= 0 && ny < SIZE && ny / CELL == y / CELL) {
                            float influence = radius + 1 - Math.abs(d);
                            value += horizontal[ny * SIZE + x] * influence;
                            weight += influence;
                        }
                    }
                    // Vertical pass. The blurred coverage is scaled by 0.8 and capped at 140, so
                    // full coverage of 255 gives 204, clamped to 140, before overSkin combines it
                    // with the pixel.
                    int grid = Math.min(140, Math.round(value / weight * 0.8f));
                    target.m_84988_(x, y, FacePixel.overSkin(target.m_84985_(x, y), grid));
                }
            }
            var texture = new DynamicTexture(target);
            // Both filtering flags are false, keeping the downscaled pixels sharp.
            texture.m_117960_(false, false);
            // Registering under PIXELS is what makes the FACE render type sample this image.
            level.m_91097_().m_118495_(PIXELS, texture);
            ready = true;
            return true;
        } catch (IOException ex) {
            // Setting failed stops a missing sheet from being reopened and logged every frame.
            failed = true;
            LoggerFactory.getLogger(DoorFace.class).warn("Door textures unavailable", ex);
            return false;
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        var level = Minecraft.m_91087_();
        // Returns before touching resources when no faces exist, so the atlas is only built once a
        // door is tracked.
        if (level.f_91073_ == null || level.f_91074_ == null || FACES.isEmpty() || !textures(level)) {
            return;
        }
        var buffer = level.m_91269_().m_110104_();
        var pose = event.getPoseStack();
        Vec3 camera = event.getCamera().m_90583_();
        double time = level.f_91073_.m_46467_() + (double) event.getPartialTick();

        for (var item : FACES.entrySet()) {
            var spot = item.getKey();
            // A fade of zero from DoorGrabClient hides the face entirely.
            float grabFade = DoorGrabClient.faceAlpha(spot, event.getPartialTick());
            if (grabFade <= 0 || spot.m_203193_(camera) > 324) {
                continue;
            }
            var group = DoorGroups.resolve(level.f_91073_, spot);
            if (group == null || !group.root().equals(spot)) {
                continue;
            }
            Face instance = item.getValue();
            // Interpolates between the last two tick anchors by partial tick. A Face that tick
            // hasn't processed yet falls back to the live face centre.
            Vec3 anchor = instance.anchor == null
                    ? DoorGroups.faceCenter(level.f_91073_, group, camera)
                    : instance.previousAnchor.m_165921_(instance.anchor, event.getPartialTick());
            // Horizontal unit vector from the face toward the camera, with y zeroed. The quad is
            // pushed 0.70 along it and raised 0.98.
            Vec3 outward = camera.m_82546_(anchor).m_82542_(1, 0, 1).m_82541_();
            float fade = grabFade * FacePixel.doorAlpha(camera.m_82554_(anchor.m_82520_(0, .98, 0)));
            if (fade <= 0) {
                continue;
            }

            pose.m_85836_();
            pose.m_85837_(anchor.f_82479_ - camera.f_82479_ + outward.f_82479_ * .70, anchor.f_82480_ - camera.f_82480_ + .98,
                    anchor.f_82481_ - camera.f_82481_ + outward.f_82481_ * .70);
            // Applying the camera rotation makes the quad a billboard facing the viewer.
            pose.m_252781_(event.getCamera().m_253121_());
            // Groups with a second door draw the face 12% larger.
            if (group.other() != null) {
                pose.m_85841_(1.12f, 1.12f, 1.12f);
            }
            // The low 10 bits of the packed position give each door its own phase, so nearby faces
            // don't bob in sync. The mouth offset trails by 0.8 radians.
            float blink = (float) Math.sin(time * 0.095 + (spot.m_121878_() & 1023) * 0.071f);
            float look = blink * 0.012f;
            float mouth = (float) Math.sin(time * 0.095 + (spot.m_121878_() & 1023) * 0.071f - 0.8) * 0.008f;
            // During an expression an extra wobble is added, at 1.45 rad/tick when laughing and
            // 0.48 otherwise.
            if (time < instance.until) {
                float tempo = (float) Math.sin(time * (instance.laughing ? 1.45 : 0.48));
                look += tempo * (instance.laughing ? .022f : .012f);
                mouth -= tempo * (instance.laughing ? .035f : .022f);
            }
            int light = LevelRenderer.m_109541_(level.f_91073_, spot.m_7494_());
            // Light is floored at block 6 and sky 8, so faces stay readable in darkness.
            int block = Math.max(6, LightTexture.m_109883_(light));
            int sky = Math.max(8, LightTexture.m_109894_(light));
            light = LightTexture.m_109885_(block, sky);
            // Cells with negligible weight are skipped. Cell 7 is drawn whole. Every other cell is
            // split at v 0.66, so its upper part moves with look and its lower third with mouth.
            for (int cell = 0; cell < 9; cell++) {
                if (instance.weights[cell] <= .008f) {
                    continue;
                }
                if (cell == 7) {
                    draw(buffer, pose, FACE, cell, 0, 1, 0, instance.weights[cell] * fade, .001f, light);
                } else {
                    draw(buffer, pose, FACE, cell, 0, .66f, look, instance.weights[cell] * fade, .001f, light);
                    draw(buffer, pose, FACE, cell, .66f, 1, mouth, instance.weights[cell] * fade, .001f, light);
                }
            }
            // Flushing FACE before the heart is emitted draws the heart on top of the face.
            buffer.m_109912_(FACE);
            heart(buffer, pose, instance.trust, fade);
            buffer.m_109912_(HEART);
            pose.m_85849_();

            // The paw animates for 12 ticks after a slap. grab = sin(slap/12·π) peaks at tick 6,
            // where the offset is (-0.08, 0, 0.60) and the yaw is 45°.
            float slap = (float) (time - instance.slap);
            if (slap >= 0 && slap < 12) {
                Direction facing = group.facing();
                if (instance.side < 0) {
                    facing = facing.m_122424_();
                }
                pose.m_85836_();
                pose.m_85837_(anchor.f_82479_ - camera.f_82479_, anchor.f_82480_ - camera.f_82480_ + .45, anchor.f_82481_ - camera.f_82481_);
                pose.m_252781_(Axis.f_252436_.m_252977_(facing == Direction.NORTH ? 180 : facing == Direction.EAST ? 90
                        : facing == Direction.WEST ? -90 : 0));
                float grab = (float) Math.sin(slap / 12 * Math.PI);
                pose.m_85837_(.32 - grab * .40, 0, .05 + grab * .55);
                pose.m_252781_(Axis.f_252436_.m_252977_(-55 + grab * 100));
                Block paw = material(group.block());
                cube(level, pose, buffer, paw, -.07, -.06, -.35, .13f, .13f, .42f, spot);
                cube(level, pose, buffer, paw, -.14, -.09, .02, .27f, .18f, .12f, spot);
                pose.m_85849_();
            }
        }
    }

    /**
     * Emits one square, 0.014 units wide, per '1' in a 7×6 bitmap. Rows run downward from (0.330,
     * -0.320), at z 0.003, just in front of the face at 0.001.
     */
    private static void heart(MultiBufferSource buffer, PoseStack pose, int trust, float fade) {
        String[] shape = {"0110110", "1111111", "1111111", "0111110", "0011100", "0001000"};
        var vertices = buffer.m_6299_(HEART);
        // Colour scales with trust: 0 gives (25,15,22), 50 gives (140,25,36) and 100 gives
        // (255,35,50). Values outside 0–100 aren't clamped here.
        int red = 25 + trust * 230 / 100;
        int green = 15 + trust * 20 / 100;
        int blue = 22 + trust * 28 / 100;
        for (int y = 0; y < shape.length; y++) {
            for (int x = 0; x < shape[y].length(); x++) {
                if (shape[y].charAt(x) == '1') {
                    float minX = .330f + x * .014f;
                    float minY = -.320f - y * .014f;
                    vertices.m_252986_(pose.m_85850_().m_252922_(), minX, minY, .003f).m_6122_(red, green, blue, Math.round(255 * fade)).m_5752_();
                    vertices.m_252986_(pose.m_85850_().m_252922_(), minX + .014f, minY, .003f).m_6122_(red, green, blue, Math.round(255 * fade)).m_5752_();
                    vertices.m_252986_(pose.m_85850_().m_252922_(), minX + .014f, minY + .014f, .003f).m_6122_(red, green, blue, Math.round(255 * fade)).m_5752_();
                    vertices.m_252986_(pose.m_85850_().m_252922_(), minX, minY + .014f, .003f).m_6122_(red, green, blue, Math.round(255 * fade)).m_5752_();
                }
            }
        }
    }

    /**
     * Maps a door to a paw block: iron_door gives Blocks.f_50075_, and other doors swap _door for
     * _planks in the minecraft namespace. For example, oak_door gives minecraft:oak_planks.
     */
    static Block material(Block block) {
        String name = ForgeRegistries.BLOCKS.getKey(block).m_135815_();
        if (name.equals("iron_door")) {
            return Blocks.f_50075_;
        }
        Block planks = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft", name.replace("_door", "_planks")));
        // A lookup returning null or Blocks.f_50016_ falls back to Blocks.f_50705_.
        return planks != null && planks != Blocks.f_50016_ ? planks : Blocks.f_50705_;
    }

    /**
     * Renders a block state scaled from a unit cube to sx×sy×sz at an offset, lit by the light at
     * the door's position.
     */
    private static void cube(Minecraft level, PoseStack pose, MultiBufferSource buffer, Block block,
            double x, double y, double z, float sx, float sy, float sz, BlockPos anchor) {
        pose.m_85836_();
        pose.m_85837_(x, y, z);
        pose.m_85841_(sx, sy, sz);
        level.m_91289_().m_110912_(block.m_49966_(), pose, buffer,
                LevelRenderer.m_109541_(level.f_91073_, anchor), OverlayTexture.f_118083_);
        pose.m_85849_();
    }

    /**
     * Draws the vertical slice minV..maxV of one atlas cell as a quad 0.94 wide.
     */
    private static void draw(MultiBufferSource buffer, PoseStack pose, RenderType render, int cell,
            float minV, float maxV, float vertical, float alpha, float z, int light) {
        // Insetting UVs by half a texel keeps sampling inside the cell. Cell 4 with minV 0 and
        // maxV 0.66 spans u 1/3 to 2/3 and v 1/3 to 1.66/3.
        float inset = 0.5f / SIZE;
        float left = cell % 3 / 3f + inset;
        float right = (cell % 3 + 1) / 3f - inset;
        float top = (cell / 3 + minV) / 3f + inset;
        float bottom = (cell / 3 + maxV) / 3f - inset;
        float minX = -.47f;
        float maxX = .47f;
        // The y axis is flipped from v, so slice 0..0.66 spans y -0.1504 to 0.47 before the
        // vertical offset.
        float minY = (.5f - maxV) * .94f + vertical;
        float maxY = (.5f - minV) * .94f + vertical;
        var vertices = buffer.m_6299_(render);
        vertex(vertices, pose, minX, minY, z, left, bottom, alpha, light);
        vertex(vertices, pose, maxX, minY, z, right, bottom, alpha, light);
        vertex(vertices, pose, maxX, maxY, z, right, top, alpha, light);
        vertex(vertices, pose, minX, maxY, z, left, top, alpha, light);
    }

    private static void vertex(VertexConsumer vertices, PoseStack pose, float x, float y, float z,
            float u, float v, float alpha, int light) {
        // The vertex colour is white with the given alpha, with no overlay and a normal of +z in
        // pose space.
        vertices.m_252986_(pose.m_85850_().m_252922_(), x, y, z).m_85950_(1, 1, 1, alpha).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(pose.m_85850_().m_252943_(), 0, 0, 1).m_5752_();
    }

    /**
     * Listens on the mod bus. Every resource reload clears ready and failed, so the next render
     * rebuilds the atlas from the current sheet.
     */
    @Mod.EventBusSubscriber(modid = "tsundereblocks", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Reload {
        @SubscribeEvent
        public static void register(RegisterClientReloadListenersEvent event) {
            event.registerReloadListener((ResourceManagerReloadListener) manager -> {
                ready = false;
                failed = false;
            });
        }
    }
}
