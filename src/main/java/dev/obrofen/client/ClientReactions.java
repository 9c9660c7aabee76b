/*
 * Keeps client-side reaction state for blocks, keyed by position, and serves it to rendering code.
 * The network handlers skin, receive and remembered fill the maps. The accessors chainAge,
 * dissolveAge, shake, cracking, ores, hearts and reactionPositions read them. The client tick
 * trims them. Times are level game ticks from now(), which gives 0 when there is no level. publish
 * mirrors the ore turns into OreModels.hidden and re-renders the positions that changed. All state
 * is wiped whenever the client level object changes, so nothing carries over between levels.
 */
package dev.obrofen.client;

import dev.obrofen.ModNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "tsundereblocks", value = Dist.CLIENT)
public final class ClientReactions
{
    /**
     * mask is always within 1..63 because skin rejects other values. skin always sets until to
     * Long.MAX_VALUE, so a turn is removed by the block, distance or loaded checks in tick rather
     * than by expiry.
     */
    public record OreTurn(BlockState state, Direction face, Direction from, int mask, long start, long until)
    {
    }

    /**
     * Mutable per-position reaction state, created lazily by mood(pos) and changed in place by
     * remembered and receive.
     */
    public static final class Mood
    {
        /**
         * receive pushes this to at least 240 ticks ahead without ever shortening it, while
         * remembered sets it to 7200 ticks ahead.
         */
        public long blushUntil;
        /**
         * Set 160 ticks ahead by kind 1 reactions and reset to 0 by every other non-heart kind.
         */
        public long calmUntil;
        /**
         * Starts before tick 0, so a fresh mood never reads as just kicked; non-calm reactions set
         * it to now().
         */
        public long kickAt = -100L;
        public float yaw;
        public int anger;
        public UUID actor;
        public boolean initialized;
        /**
         * The tick counter value when this mood was created; it is never refreshed, and the
         * pruning in tick uses it.
         */
        long seen;
    }

    private static final Map<BlockPos, Mood> MOODS = new HashMap<>();
    private static final Map<BlockPos, OreTurn> ORES = new HashMap<>();
    private static final Map<BlockPos, Long> HEARTS = new HashMap<>();
    /**
     * Tick at which a heart's chain break started; tick trims this map to the keys of HEARTS.
     */
    private static final Map<BlockPos, Long> CHAIN_BREAKS = new HashMap<>();
    private static final Map<BlockPos, Long> DISSOLVES = new HashMap<>();

    /**
     * Example: a break recorded at 100, with now() at 105 and partial 0.5, gives 5.5; -1 means
     * there is no break at this position.
     */
    public static float chainAge(BlockPos pos, float partial)
    {
        Long t = CHAIN_BREAKS.get(pos);
        return t == null ? -1 : now() - t + partial;
    }

    public static float dissolveAge(BlockPos pos, float partial)
    {
        Long t = DISSOLVES.get(pos);
        return t == null ? -1 : now() - t + partial;
    }

    /**
     * Ore turns whose last skin message was not locked; mine lets left clicks through for these.
     */
    private static final Set<BlockPos> UNLOCKED = new HashSet<>();
    /**
     * End tick of a shake; shake(pos, partial) is nonzero only while now() is before this.
     */
    private static final Map<BlockPos, Long> SHAKES = new HashMap<>();
    private static final Map<BlockPos, Long> CRACKS = new HashMap<>();
    /**
     * attacking and attacked hold the previous tick's attack state, so touch is sent only when an
     * attack starts or its target changes.
     */
    private static boolean attacking;
    private static BlockPos attacked;
    /**
     * The level seen on the last tick; a different object triggers the full reset in tick.
     */
    private static ClientLevel world;
    /**
     * Counts only ticks that are unpaused and have a player; it restarts at 0 on a level change
     * and drives every modulo schedule.
     */
    private static int tick;

    /**
     * The offset is a sine with amplitude 0.009 whose phase advances 2.7 radians per tick. partial
     * interpolates between ticks, and the result is 0 from the end tick on.
     */
    public static float shake(BlockPos pos, float partial)
    {
        long end = SHAKES.getOrDefault(pos, 0L);
        return now() < end ? (float) Math.sin((now() + (double) partial) * 2.7) * 0.009F : 0;
    }

    public static boolean cracking(BlockPos pos)
    {
        return now() < CRACKS.getOrDefault(pos, 0L);
    }

    /**
     * Ignored unless trust is positive; otherwise it creates the mood if needed and makes it blush
     * for 7200 ticks.
     */
    public static void remembered(ModNetwork.BondMeter meter)
    {
        if (meter.trust() > 0)
        {
            Mood mood = mood(meter.pos());
            mood.blushUntil = now() + 7200L;
            mood.anger = meter.anger();
        }
    }

    /**
     * A burst spawns 36 points at random spots inside the block cube, each with an f_123810_
     * particle and a 0.65 dust. A normal call spawns 7 points on open faces with 0.35 dust.
     */
    private static void sparkle(BlockPos pos, boolean burst)
    {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null)
        {
            return;
        }
        RandomSource r = mc.f_91073_.f_46441_;
        for (int i = 0; i < (burst ? 36 : 7); i++)
        {
            double x = pos.m_123341_() + r.m_188500_(), y = pos.m_123342_() + r.m_188500_(), z = pos.m_123343_() + r.m_188500_();
            if (!burst)
            {
                // Small sparkles only appear on faces that are not covered by solid blocks
                ArrayList<Direction> faces = new ArrayList<>();
                for (Direction f : Direction.values())
                {
                    if (!mc.f_91073_.m_8055_(pos.m_121945_(f)).m_60804_(mc.f_91073_, pos.m_121945_(f)))
                    {
                        faces.add(f);
                    }
                }
                // With every face covered, that iteration spawns nothing, so fewer than 7 sparkles
                // may appear.
                if (faces.isEmpty())
                {
                    continue;
                }

                Direction face = faces.get(r.m_188503_(faces.size()));
                // Each point sits 0.59 from the centre along the face normal and is spread ±0.325
                // on the other two axes. For the face with m_122430_ of 1, y is fixed at pos.y +
                // 1.09 while x and z vary.
                x = pos.m_123341_() + 0.5 + face.m_122429_() * 0.59 + (face.m_122434_() != Direction.Axis.X ? (r.m_188500_() - 0.5) * 0.65 : 0);
                y = pos.m_123342_() + 0.5 + face.m_122430_() * 0.59 + (face.m_122434_() != Direction.Axis.Y ? (r.m_188500_() - 0.5) * 0.65 : 0);
                z = pos.m_123343_() + 0.5 + face.m_122431_() * 0.59 + (face.m_122434_() != Direction.Axis.Z ? (r.m_188500_() - 0.5) * 0.65 : 0);
                mc.f_91073_.m_7106_(ParticleTypes.f_123769_, x, y, z, face.m_122429_() * 0.12 + (r.m_188500_() - 0.5) * 0.08, 0.1 + r.m_188500_() * 0.1, face.m_122431_() * 0.12 + (r.m_188500_() - 0.5) * 0.08);
            }
            // Only bursts add the f_123810_ particle, and they keep the random in-cube position
            // chosen above.
            if (burst)
            {
                mc.f_91073_.m_7106_(ParticleTypes.f_123810_, x, y, z, (r.m_188500_() - 0.5) * 0.09, (r.m_188500_() - 0.5) * 0.09, (r.m_188500_() - 0.5) * 0.09);
            }
            mc.f_91073_.m_7106_(new DustParticleOptions(new Vector3f(1, 0.45F, 0.66F), burst ? 0.65F : 0.35F), x, y, z, (r.m_188500_() - 0.5) * 0.04, 0.015, (r.m_188500_() - 0.5) * 0.04);
        }
    }

    /**
     * For every open face it spawns 8 points 0.57 from the centre, spread ±0.25 across the face,
     * and each point gets two particles drifting outward along the normal.
     */
    private static void heartGlitter(BlockPos pos)
    {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null)
        {
            return;
        }
        for (Direction face : Direction.values())
        {
            if (!level.m_8055_(pos.m_121945_(face)).m_60804_(level, pos.m_121945_(face)))
            {
                for (int i = 0; i < 8; i++)
                {
                    double x = pos.m_123341_() + 0.5 + face.m_122429_() * 0.57 + (face.m_122434_() != Direction.Axis.X ? (level.f_46441_.m_188500_() - 0.5) * 0.5 : 0);
                    double y = pos.m_123342_() + 0.5 + face.m_122430_() * 0.57 + (face.m_122434_() != Direction.Axis.Y ? (level.f_46441_.m_188500_() - 0.5) * 0.5 : 0);
                    double z = pos.m_123343_() + 0.5 + face.m_122431_() * 0.57 + (face.m_122434_() != Direction.Axis.Z ? (level.f_46441_.m_188500_() - 0.5) * 0.5 : 0);
                    level.m_7106_(ParticleTypes.f_123810_, x, y, z, face.m_122429_() * 0.025, 0.02, face.m_122431_() * 0.025);
                    level.m_7106_(new DustParticleOptions(new Vector3f(1, 0.35F, 0.6F), 0.75F), x, y, z, face.m_122429_() * 0.03, 0.02, face.m_122431_() * 0.03);
                }
            }
        }
    }

    /**
     * The key is pos.m_7949_(), and that same key is used by reactionPositions and the tick
     * pruning.
     */
    public static Mood mood(BlockPos pos)
    {
        return MOODS.computeIfAbsent(pos.m_7949_(), key -> {
            Mood m = new Mood();
            m.seen = tick;
            return m;
        });
    }

    public static long now()
    {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        return level == null ? 0 : level.m_46467_();
    }

    /**
     * Returns a Map.copyOf snapshot, so callers cannot change ORES and later updates do not show
     * up in it.
     */
    public static Map<BlockPos, OreTurn> ores()
    {
        return Map.copyOf(ORES);
    }

    public static Set<BlockPos> reactionPositions()
    {
        return Set.copyOf(MOODS.keySet());
    }

    public static Set<BlockPos> hearts()
    {
        return Set.copyOf(HEARTS.keySet());
    }

    /**
     * Applies a turn only when a level and mc.f_91074_ exist, the mask is within 1..63, the
     * m_203193_ check against 1024 passes, and the block has an OreModels host.
     */
    public static void skin(ModNetwork.OreSkin skin)
    {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || skin.mask() < 1 || skin.mask() > 63 || skin.pos().m_203193_(mc.f_91074_.m_20182_()) > 1024)
        {
            return;
        }
        BlockState state = mc.f_91073_.m_8055_(skin.pos());
        if (OreModels.host(state) == null)
        {
            return;
        }
        OreTurn previous = ORES.get(skin.pos());
        // New positions stop being accepted at 96 turns, but positions already in ORES can still
        // be updated.
        if (previous == null && ORES.size() >= 96)
        {
            return;
        }
        // A non-animated update keeps the orientation and timing of the existing turn
        long start = skin.animate() ? now() : previous == null ? now() - 10 : previous.start();
        Direction from = skin.animate() ? skin.from() : previous == null ? skin.to() : previous.from();
        // An animated message, or a first message, takes the face from skin.to().m_122424_(); a
        // non-animated update keeps the previous face.
        Direction face = !skin.animate() && previous != null ? previous.face() : skin.to().m_122424_();
        ORES.put(skin.pos().m_7949_(), new OreTurn(state, face, from, skin.mask(), start, Long.MAX_VALUE));
        // The lock flag is re-applied on every message, so a later locked message can remove an
        // earlier unlock.
        if (skin.locked())
        {
            UNLOCKED.remove(skin.pos());
        }
        else
        {
            UNLOCKED.add(skin.pos());
        }
        // Only animated turns shake for 12 ticks and give off a small sparkle.
        if (skin.animate())
        {
            SHAKES.put(skin.pos(), now() + 12);
            sparkle(skin.pos(), false);
        }
        // Pushes the new face to OreModels.hidden right away instead of waiting for the next tick.
        publish();
    }

    public static void receive(ModNetwork.Reaction message)
    {
        Minecraft mc = Minecraft.m_91087_();
        BlockPos pos = message.pos();
        // Messages are dropped unless a level and mc.f_91074_ exist and the m_20238_ value to the
        // block centre is at most 1024.
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.f_91074_.m_20238_(Vec3.m_82512_(pos)) > 1024)
        {
            return;
        }
        // Kind 5 carries the heart state in the anger field
        if (message.kind() == 5)
        {
            // States 0 and 4 clear the heart together with its chain and dissolve timers. Any
            // other state adds or refreshes the heart with a 100 tick expiry, and new hearts stop
            // being accepted at 64 positions.
            if (message.anger() == 0 || message.anger() == 4)
            {
                HEARTS.remove(pos);
                CHAIN_BREAKS.remove(pos);
                DISSOLVES.remove(pos);
            }
            else if (HEARTS.size() < 64 || HEARTS.containsKey(pos))
            {
                HEARTS.put(pos, now() + 100L);
            }
            if (message.anger() == 5)
            {
                // putIfAbsent keeps the first start tick, so repeated state 5 messages do not
                // restart the chain animation.
                CHAIN_BREAKS.putIfAbsent(pos, now());
                DISSOLVES.remove(pos);
            }
            if (message.anger() == 6)
            {
                // The chain break is back-dated 10 ticks. The glitter plays only when the dissolve
                // is first recorded, not on repeats.
                CHAIN_BREAKS.putIfAbsent(pos, now() - 10);
                if (DISSOLVES.putIfAbsent(pos, now()) == null)
                {
                    heartGlitter(pos);
                }
            }
            if (message.anger() == 2)
            {
                CRACKS.put(pos, now() + 12);
                sparkle(pos, false);
            }
            // State 4 ends any crack and plays the large burst, right after the heart was removed
            // above.
            if (message.anger() == 4)
            {
                CRACKS.remove(pos);
                sparkle(pos, true);
            }
            return;
        }
        Mood mood = mood(pos);
        mood.actor = message.actor();
        mood.anger = message.anger();
        // Blushing is extended to at least 240 ticks ahead and is never shortened by this message.
        mood.blushUntil = Math.max(mood.blushUntil, now() + 240L);
        if (message.kind() == 1)
        {
            mood.calmUntil = now() + 160L;
        }
        else
        {
            mood.calmUntil = 0;
            mood.kickAt = now();
        }
    }

    @SubscribeEvent
    public static void click(PlayerInteractEvent.RightClickBlock event)
    {
        // Returns unless the level's f_46443_ flag is set, the main hand is used, and neither
        // m_6144_ nor m_5833_ holds for the entity.
        if (!event.getLevel().f_46443_ || event.getHand() != InteractionHand.MAIN_HAND || event.getEntity().m_6144_() || event.getEntity().m_5833_())
        {
            return;
        }
        Block block = event.getLevel().m_8055_(event.getPos()).m_60734_();
        // Chests whose ChestType is not SINGLE pass through untouched.
        if (block instanceof ChestBlock && event.getLevel().m_8055_(event.getPos()).m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE)
        {
            return;
        }
        // Single chests and ender chests are cancelled with a SUCCESS result.
        if (block instanceof ChestBlock || block instanceof EnderChestBlock)
        {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public static void mine(PlayerInteractEvent.LeftClickBlock event)
    {
        if (!event.getLevel().f_46443_ || event.getEntity().m_5833_())
        {
            return;
        }
        // ABORT actions are never cancelled.
        if (event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.ABORT)
        {
            return;
        }
        if (OreModels.host(event.getLevel().m_8055_(event.getPos())) == null)
        {
            return;
        }
        // Only a turn that is not unlocked blocks the click, and entities for which m_7500_ holds
        // bypass the lock.
        if (ORES.containsKey(event.getPos()) && !UNLOCKED.contains(event.getPos()) && !event.getEntity().m_7500_())
        {
            event.setCanceled(true);
        }
    }

    public static BlockPos bedHead(BlockPos pos, BlockState state)
    {
        // A FOOT part steps one block in the f_54117_ direction; any other part returns pos as it
        // is.
        return state.m_61143_(BedBlock.f_49440_) == BedPart.FOOT ? pos.m_121945_(state.m_61143_(BedBlock.f_54117_)) : pos;
    }

    private static void publish()
    {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null)
        {
            return;
        }
        Map<BlockPos, Direction> next = new HashMap<>();
        // Each turn contributes its face passed through m_122424_.
        ORES.forEach((spot, ore) -> next.put(spot, ore.face.m_122424_()));
        Map<BlockPos, Direction> old = OreModels.hidden;
        OreModels.hidden = Map.copyOf(next);
        // Re-render every position whose hidden face changed
        Set<BlockPos> changed = new HashSet<>(old.keySet());
        changed.addAll(next.keySet());
        for (BlockPos pos : changed)
        {
            // Positions that appear or disappear count as changed because get returns null on one
            // side. Each redraw range covers exactly one block.
            if (old.get(pos) != next.get(pos))
            {
                mc.f_91060_.m_109494_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            }
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event)
    {
        // Runs once per client tick, in the END phase.
        if (event.phase != TickEvent.Phase.END)
        {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (world != mc.f_91073_)
        {
            OreModels.hidden = Map.of();
            ORES.clear();
            MOODS.clear();
            HEARTS.clear();
            CHAIN_BREAKS.clear();
            DISSOLVES.clear();
            UNLOCKED.clear();
            SHAKES.clear();
            CRACKS.clear();
            attacking = false;
            attacked = null;
            world = mc.f_91073_;
            tick = 0;
        }
        // While paused or without a player, nothing is ticked or pruned and tick does not advance.
        if (world == null || mc.f_91074_ == null || mc.m_91104_())
        {
            return;
        }
        tick++;
        // An attack needs no open screen, the f_92096_ key held down, and a main-hand item in the
        // f_271360_ tag.
        boolean attack = mc.f_91080_ == null && mc.f_91066_.f_92096_.m_90857_() && mc.f_91074_.m_21205_().m_204117_(ItemTags.f_271360_);
        BlockPos target = attack && mc.f_91077_ instanceof BlockHitResult attackHit ? attackHit.m_82425_() : null;
        if (attack && target != null && OreModels.host(world.m_8055_(target)) != null)
        {
            if (!attacking || !target.equals(attacked))
            {
                ModNetwork.touch(target);
            }
            // During an attack on a turned ore, a short 8 tick shake and sparkle fire every 12th
            // tick.
            if (ORES.containsKey(target) && tick % 12 == 0)
            {
                SHAKES.put(target, now() + 8);
                sparkle(target, false);
            }
        }
        attacking = attack;
        attacked = target;
        // Every 6th tick the main hand swings while the key is held on a turned ore, whatever the
        // held item.
        if (tick % 6 == 0 && mc.f_91080_ == null && mc.f_91066_.f_92096_.m_90857_() && mc.f_91077_ instanceof BlockHitResult swingHit && ORES.containsKey(swingHit.m_82425_()))
        {
            mc.f_91074_.m_6674_(InteractionHand.MAIN_HAND);
        }
        // Every 4th tick a hold is sent for a heart under the crosshair, except when m_7500_ holds
        // for the player.
        if (tick % 4 == 0 && mc.f_91080_ == null && mc.f_91066_.f_92096_.m_90857_() && !mc.f_91074_.m_7500_() && mc.f_91077_ instanceof BlockHitResult heartHit && HEARTS.containsKey(heartHit.m_82425_()))
        {
            ModNetwork.hold(heartHit.m_82425_());
        }
        if (tick % 5 == 0 && !ORES.isEmpty())
        {
            ArrayList<BlockPos> candidates = new ArrayList<>(ORES.keySet());
            RandomSource r = world.f_46441_;
            // Up to 4 random picks are made; they may repeat, and picks failing the 256 check are
            // skipped.
            for (int i = 0; i < Math.min(4, candidates.size()); i++)
            {
                BlockPos pos = candidates.get(r.m_188503_(candidates.size()));
                if (pos.m_203193_(mc.f_91074_.m_20182_()) > 256)
                {
                    continue;
                }
                ArrayList<Direction> faces = new ArrayList<>();
                for (Direction f : Direction.values())
                {
                    if (!world.m_8055_(pos.m_121945_(f)).m_60804_(world, pos.m_121945_(f)))
                    {
                        faces.add(f);
                    }
                }
                if (faces.isEmpty())
                {
                    continue;
                }

                Direction f = faces.get(r.m_188503_(faces.size()));
                // Dust appears 0.68 from the centre along an open face's normal, with ±0.15 jitter
                // on all three axes.
                double x = pos.m_123341_() + 0.5 + f.m_122429_() * 0.68 + (r.m_188500_() - 0.5) * 0.3;
                double y = pos.m_123342_() + 0.5 + f.m_122430_() * 0.68 + (r.m_188500_() - 0.5) * 0.3;
                double z = pos.m_123343_() + 0.5 + f.m_122431_() * 0.68 + (r.m_188500_() - 0.5) * 0.3;
                world.m_7106_(new DustParticleOptions(new Vector3f(1, 0.48F, 0.68F), 0.48F), x, y, z, (r.m_188500_() - 0.5) * 0.025, 0.018, (r.m_188500_() - 0.5) * 0.025);
            }
        }
        // A heart goes when its time runs out, when m_46805_ fails, or when the block loses its
        // OreModels host.
        HEARTS.entrySet().removeIf(e -> now() >= e.getValue() || !world.m_46805_(e.getKey()) || OreModels.host(world.m_8055_(e.getKey())) == null);
        // A turn goes when the block no longer matches the captured state's block, when m_46805_
        // fails, or when the 1024 check fails.
        ORES.entrySet().removeIf(e -> now() >= e.getValue().until || !world.m_46805_(e.getKey()) || world.m_8055_(e.getKey()).m_60734_() != e.getValue().state.m_60734_() || e.getKey().m_203193_(mc.f_91074_.m_20182_()) > 1024);
        // The dependent collections are trimmed to their parent maps, so no chain, dissolve or
        // unlock flag outlives its heart or turn.
        CHAIN_BREAKS.keySet().retainAll(HEARTS.keySet());
        DISSOLVES.keySet().retainAll(HEARTS.keySet());
        UNLOCKED.retainAll(ORES.keySet());
        // Entries stay until their end tick has passed, but shake and cracking already report
        // nothing at the end tick itself.
        SHAKES.entrySet().removeIf(e -> e.getValue() < now());
        CRACKS.entrySet().removeIf(e -> e.getValue() < now());
        // Runs every tick, so the removals above reach OreModels.hidden and the renderer.
        publish();
        if (tick % 100 == 0)
        {
            // Because && binds tighter than ||, a mood goes once its blush is over and more than
            // 400 counted ticks have passed since its creation, or whenever the 2304 distance
            // check fails.
            MOODS.entrySet().removeIf(e -> now() > e.getValue().blushUntil && tick - e.getValue().seen > 400L || e.getKey().m_203193_(mc.f_91074_.m_20182_()) > 2304);
        }
    }
}
