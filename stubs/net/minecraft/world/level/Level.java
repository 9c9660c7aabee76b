// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level;

import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * Blocks over a flat default terrain (bedrock, stone, dirt, grass at y 63; netherrack in the nether),
 * block entities, entities and what was heard and seen, recorded in events for the host to print.
 */
public abstract class Level implements BlockAndTintGetter {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final int MIN_Y = -64, MAX_Y = 320, SURFACE = 63;
    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }

    public final RandomSource f_46441_ = RandomSource.m_216327_();
    public boolean f_46443_;
    protected final ResourceKey<Level> dimension;
    protected final WorldData data;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    protected final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final WorldBorder border = new WorldBorder();
    private final DamageSources damageSources = new DamageSources();
    /** Host plumbing: what happened (sounds, particles, block changes, spawns), oldest first. */
    public final List<String> events = new ArrayList<>();

    protected Level() { this(f_46428_, new WorldData(0)); }
    protected Level(ResourceKey<Level> dimension, WorldData data) { this.dimension = dimension; this.data = data; }

    public void record(String event) { events.add(event); }
    /** Host plumbing: where an event happened, as the recorded lines write it. */
    public static String at(double x, double y, double z) { return String.format(Locale.ROOT, " at %.2f %.2f %.2f", x, y, z); }
    public static String at(BlockPos p) { return " at " + p.m_123341_() + " " + p.m_123342_() + " " + p.m_123343_(); }

    // Clocks, rules, dimension
    public boolean m_5776_() { return f_46443_; }
    public ResourceKey<Level> m_46472_() { return dimension; }
    public long m_46467_() { return data.gameTime; }
    public long m_46468_() { return data.dayTime; }
    public void setDayTime(long t) { data.dayTime = t; }
    /**
     * Decided from the time of day alone, and only in the overworld; the game asks whether the
     * dimension has fixed time and how dark the sky is.
     */
    public boolean m_46461_() { long t = Math.floorMod(data.dayTime, 24000L); return dimension.equals(f_46428_) && (t < 12542 || t > 23460); }
    public GameRules m_46469_() { return data.rules; }
    /**
     * Fixed null here; the game's server level returns its server.
     */
    public MinecraftServer m_7654_() { return null; }
    public WorldBorder m_6857_() { return border; }
    public DamageSources m_269111_() { return damageSources; }
    public <T> HolderGetter<T> m_246945_(ResourceKey<? extends Registry<? extends T>> key) { return BuiltInRegistries.byKey(key); }

    // Blocks
    public BlockState terrain(BlockPos p) {
        int y = p.m_123342_();
        if (y < MIN_Y || y >= MAX_Y) return Blocks.f_50016_.m_49966_();
        if (y == MIN_Y) return Blocks.BEDROCK.m_49966_();
        if (dimension.equals(f_46429_)) return (y < 64 ? Blocks.f_50134_ : Blocks.f_50016_).m_49966_();
        return (y < 0 ? Blocks.f_152550_ : y < 60 ? Blocks.f_50069_ : y < SURFACE ? Blocks.DIRT : y == SURFACE ? Blocks.GRASS_BLOCK : Blocks.f_50016_).m_49966_();
    }
    @Override public BlockState m_8055_(BlockPos p) { BlockState s = blocks.get(p.m_121878_()); return s != null ? s : terrain(p); }
    @Override public BlockEntity m_7702_(BlockPos p) { return blockEntities.get(p.m_121878_()); }
    public boolean m_46739_(BlockPos p) { return p.m_123342_() >= MIN_Y && p.m_123342_() < MAX_Y && Math.abs(p.m_123341_()) < 30000000 && Math.abs(p.m_123343_()) < 30000000; }
    /**
     * Every position inside the world bounds counts as loaded here; the game only counts positions
     * in loaded chunks.
     */
    public boolean m_46805_(BlockPos p) { return m_46739_(p); }
    public void m_46745_(BlockPos p) {}
    public boolean m_46859_(BlockPos p) { return m_8055_(p).m_60795_(); }
    /**
     * Only the world border is checked; the game's server level also refuses players inside spawn
     * protection.
     */
    public boolean m_7966_(Player player, BlockPos p) { return border.m_61937_(p); }

    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (!m_46739_(pos)) return false;
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        long k = pos.m_121878_();
        blocks.put(k, state);
        BlockEntity be = blockEntities.get(k);
        if (be != null && old.m_60734_() != state.m_60734_()) {
            blockEntities.remove(k);
            be.m_7651_();
            // Contents of any container block entity are dropped here whenever the block changes;
            // in the game each block drops them from its own removal hook.
            if (!f_46443_ && be instanceof Container c) for (int i = 0; i < c.m_6643_(); i++) Block.m_49840_(this, pos, c.m_8016_(i));
            be = null;
        }
        if (be != null) be.m_155250_(state);
        else if (state.hasBlockEntity()) m_151523_(state.m_60734_().newBlockEntity(pos.m_7949_(), state));
        record("block " + state + at(pos));
        // Only flag 16 is read: neighbours get shape updates, but flag 1 calls no neighborChanged
        // as it does in the game, and flag 2 sends nothing.
        if ((flags & 16) == 0) updateNeighbours(pos, state, flags);
        return true;
    }
    private void updateNeighbours(BlockPos pos, BlockState state, int flags) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.m_121945_(d);
            BlockState ns = m_8055_(n), u = ns.m_60734_().updateShape(ns, d.m_122424_(), state);
            if (u != ns) m_7731_(n, u, flags);
        }
    }
    /**
     * Re-runs shape updates on the six neighbours here; the game calls neighborChanged on them
     * instead.
     */
    public void m_46672_(BlockPos pos, Block block) { updateNeighbours(pos, m_8055_(pos), 3); }
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }
    /**
     * The moving flag is ignored here; the game adds flag 64 for it.
     */
    public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, m_6425_(pos).m_76188_(), 3); }
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        BlockState s = m_8055_(pos);
        if (s.m_60795_()) return false;
        if (!(s.m_60734_() instanceof BaseFireBlock)) m_46796_(2001, pos, Block.m_49956_(s));
        if (drop && this instanceof ServerLevel sl)
            for (ItemStack st : Block.m_49874_(s, sl, pos, m_7702_(pos), breaker, ItemStack.f_41583_)) Block.m_49840_(this, pos, st);
        return m_7731_(pos, s.m_60819_().m_76188_(), 3);
    }
    public void m_7260_(BlockPos pos, BlockState old, BlockState now, int flags) { record("update " + now + at(pos)); }
    public void m_151523_(BlockEntity be) {
        if (be == null || !m_8055_(be.m_58899_()).hasBlockEntity()) return;
        BlockEntity old = blockEntities.put(be.m_58899_().m_121878_(), be);
        if (old != null && old != be) old.m_7651_();
        be.m_142339_(this);
        be.m_155250_(m_8055_(be.m_58899_()));
        be.m_6339_();
    }
    public void m_46747_(BlockPos pos) { BlockEntity be = blockEntities.remove(pos.m_121878_()); if (be != null) be.m_7651_(); }

    /** Positions of the blocks an AABB touches. */
    public static Iterable<BlockPos> cells(AABB b) {
        return BlockPos.m_121940_(BlockPos.m_274561_(b.f_82288_, b.f_82289_, b.f_82290_), BlockPos.m_274561_(b.f_82291_ - 1e-7, b.f_82292_ - 1e-7, b.f_82293_ - 1e-7));
    }
    public Stream<BlockState> m_45556_(AABB box) { List<BlockState> l = new ArrayList<>(); for (BlockPos p : cells(box)) l.add(m_8055_(p)); return l.stream(); }
    /**
     * Only block boxes are tested here; the game also counts collidable entities and, for an
     * entity, the world border.
     */
    public boolean m_45772_(AABB box) { return m_45756_(null, box); }
    public boolean m_45786_(Entity e) { return m_45756_(e, e.m_20191_()); }
    public boolean m_45756_(Entity e, AABB box) {
        for (BlockPos p : cells(box)) {
            BlockState s = m_8055_(p);
            for (double[] b : s.m_60734_().collisionBoxes(s))
                if (new AABB(p.m_123341_() + b[0], p.m_123342_() + b[1], p.m_123343_() + b[2], p.m_123341_() + b[3], p.m_123342_() + b[4], p.m_123343_() + b[5]).m_82381_(box)) return false;
        }
        return true;
    }

    // Entities
    public boolean m_7967_(Entity e) {
        if (e == null || e.m_213877_() || entities.containsKey(e.m_19879_())) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this))) return false;
        entities.put(e.m_19879_(), e);
        record("spawn " + describe(e) + at(e.m_20185_(), e.m_20186_(), e.m_20189_()) + (e instanceof net.minecraft.world.entity.item.ItemEntity i ? ": " + i.m_32055_() + (i.m_32055_().m_41783_() == null ? "" : " " + i.m_32055_().m_41783_()) : ""));
        return true;
    }
    public static String describe(Entity e) { ResourceLocation t = BuiltInRegistries.ENTITY_TYPE.m_7981_(e.m_6095_()); return (t == null ? e.getClass().getSimpleName() : t.toString()) + " #" + e.m_19879_(); }
    /** Drops removed entities and those that moved to another level. */
    protected void pruneEntities() {
        entities.values().removeIf(e -> {
            boolean gone = e.m_213877_() || e.m_9236_() != this;
            if (gone) record("remove " + describe(e));
            return gone;
        });
    }
    /** Host plumbing: the block entities, in the order they were added. */
    public Collection<BlockEntity> blockEntities() { return Collections.unmodifiableCollection(blockEntities.values()); }
    public Collection<Entity> entities() { return Collections.unmodifiableCollection(entities.values()); }
    public Entity m_6815_(int id) { Entity e = entities.get(id); return e == null || e.m_213877_() ? null : e; }
    public Entity entity(UUID id) { for (Entity e : entities.values()) if (!e.m_213877_() && e.m_20148_().equals(id)) return e; return null; }
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> test) { return m_6443_(Entity.class, box, e -> e != except && test.test(e)); }
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> test) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box) && test.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    public List<? extends Player> m_6907_() { List<Player> l = new ArrayList<>(); for (Entity e : entities.values()) if (e instanceof Player p && !p.m_213877_()) l.add(p); return l; }
    public Player m_46003_(UUID id) { for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p; return null; }
    public Player m_45924_(double x, double y, double z, double max, boolean noCreative) {
        Player best = null;
        double bestD = max < 0 ? Double.MAX_VALUE : max * max;
        for (Player p : m_6907_()) {
            if (p.m_5833_() || noCreative && p.m_7500_()) continue;
            double d = p.m_20238_(new net.minecraft.world.phys.Vec3(x, y, z));
            if (d < bestD) { bestD = d; best = p; }
        }
        return best;
    }

    // Sounds, particles, events
    public void m_5594_(Player except, BlockPos p, SoundEvent s, SoundSource src, float vol, float pitch) { m_6263_(except, p.m_123341_() + .5, p.m_123342_() + .5, p.m_123343_() + .5, s, src, vol, pitch); }
    public void m_6263_(Player except, double x, double y, double z, SoundEvent s, SoundSource src, float vol, float pitch) {
        record("sound " + s.m_11660_() + at(x, y, z) + String.format(Locale.ROOT, " volume %.2f pitch %.2f", vol, pitch) + (except == null ? "" : " except #" + except.m_19879_()));
    }
    public void m_245747_(BlockPos p, SoundEvent s, SoundSource src, float vol, float pitch, boolean delay) {
        record("local sound " + s.m_11660_() + at(p) + String.format(Locale.ROOT, " volume %.2f pitch %.2f", vol, pitch));
    }
    public void m_7106_(ParticleOptions o, double x, double y, double z, double dx, double dy, double dz) { record("particle " + o.m_5942_() + at(x, y, z)); }
    public void m_46796_(int type, BlockPos p, int data) { record("level event " + type + at(p) + " " + (type == 2001 ? "break " + Block.m_49803_(data) : data)); }

    /**
     * No ExplosionEvent.Start is posted, so Forge listeners cannot cancel the blast before it is
     * worked out. A MOB blast here breaks blocks whatever the mobGriefing rule says; in the game,
     * when that rule is off, it leaves blocks alone.
     */
    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        Explosion e = new Explosion(this, source, x, y, z, radius, interaction);
        e.m_46061_();
        e.m_46075_(true);
        return e;
    }
}
