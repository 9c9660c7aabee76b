/*
 * Turns a single chest or ender chest into a mob that chases its owner and, unless peaceful,
 * scolds and strikes them. awaken lifts the chest out of the world, keeping its block state in
 * synced entity data and its block-entity data as cargo. Each server tick chases the owner; after
 * two calming clicks it walks home through returnHome instead. trySettle puts the stored state
 * back as a block and writes the cargo into the new block entity before the mob is discarded. The
 * state, cargo, owner, click count, peaceful flag and home survive saving and loading.
 */
package dev.obrofen;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class WalkingChest extends PathfinderMob {
    private static final EntityDataAccessor<BlockState> STATE =
            SynchedEntityData.m_135353_(WalkingChest.class, EntityDataSerializers.f_135034_);

    /**
     * This holds the block-entity data of the chest it came from, including the old coordinates,
     * and is replaced by an empty tag once it has been written back.
     */
    private CompoundTag cargo = new CompoundTag();
    private UUID owner;
    private boolean peaceful;
    private int calmClicks;
    /**
     * Game time of the last counted click; it starts negative so the first click is never taken
     * for a repeat within the same tick.
     */
    private long lastCalmClick = -100L;
    /**
     * Ticks left before another hit is allowed; it is set to 12 after each hit.
     */
    private int attackDelay;
    /**
     * Counts up to 60 between scolds while chasing.
     */
    private int voiceTicks;
    private BlockPos home;
    /**
     * These count the ticks spent heading home and the consecutive failed path attempts; past 600
     * ticks or 4 failures, the chest stops walking and only tries to settle.
     */
    private int returnTicks;
    private int failedPaths;

    public void peaceful() { this.peaceful = true; }

    public WalkingChest(EntityType<? extends WalkingChest> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.m_274367_(1.0F);
    }

    public static WalkingChest awaken(ServerLevel level, BlockPos pos, UUID owner) {
        return awaken(level, pos, owner, false);
    }

    /**
     * The early checks return null before anything changes when the block is not a chest, is half
     * of a double chest, has no block entity, or is an open chest.
     */
    public static WalkingChest awaken(ServerLevel level, BlockPos pos, UUID owner, boolean peaceful) {
        BlockState st = level.m_8055_(pos);
        if (!(st.m_60734_() instanceof ChestBlock) && !(st.m_60734_() instanceof EnderChestBlock)) return null;
        // Blocks without the chest-type property, such as ender chests, skip this test.
        if (st.m_61138_(ChestBlock.f_51479_) && st.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE) return null;
        var be = level.m_7702_(pos);
        // An open chest stays put.
        if (be == null || (be instanceof ChestBlockEntity && ChestBlockEntity.m_59086_(level, pos) > 0))
            return null;
        WalkingChest e = TsundereBlocks.WALKING_CHEST.get().m_20615_(level);
        if (e == null) return null;
        Bonds.get(level).object(level, pos);
        e.peaceful = peaceful;
        e.owner = owner;
        e.home = pos.m_7949_();
        // The data is copied before the block is removed so the contents travel with the mob.
        e.cargo = be.m_187480_();
        e.f_19804_.m_135381_(STATE, st);
        // The mob is centred on the block, so x=10 and z=-3 place it at 10.5 and -3.5.
        e.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0, 0);
        if (!level.m_7967_(e)) return null;
        // The block entity is removed before the block turns to air. If air cannot be set, the
        // block entity is put back and the mob discarded.
        level.m_46747_(pos);
        if (!level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3)) { level.m_151523_(be); e.m_146870_(); return null; }
        if (!peaceful) e.scold();
        return e;
    }

    private void scold() {
        if (m_9236_() instanceof ServerLevel sl && owner != null && sl.m_46003_(owner) instanceof ServerPlayer sp)
            BlockVoices.say(sp, m_20183_(), "chest_chase");
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // This plain chest state is the default until awaken or loading sets the real one.
        f_19804_.m_135372_(STATE, Blocks.f_50087_.m_49966_());
    }

    public BlockState chestState() { return f_19804_.m_135370_(STATE); }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
    /**
     * The chest never despawns for distance, and it rejects every damage source.
     */
    @Override public boolean m_6785_(double distance) { return false; }
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
    public boolean m_6072_() { return false; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        // After two calming clicks it only goes home from then on, and the chase logic below no
        // longer runs.
        if (calmClicks >= 2) { returnHome(sl); return; }
        Player target = owner == null ? null : sl.m_46003_(owner);
        // Once every 20 ticks the owner is passed to PrankRhythm.hold.
        if (f_19797_ % 20 == 0 && target instanceof ServerPlayer sp) PrankRhythm.hold(sp);
        // If the owner is offline, dead, spectating or more than 64 blocks away (compared
        // squared), it stops and tries to become a chest on the spot.
        if (target == null || !target.m_6084_() || target.m_5833_() || m_20280_(target) > 64.0 * 64.0) {
            m_21573_().m_26573_();
            trySettle();
            return;
        }
        m_21563_().m_24960_(target, 40.0F, 40.0F);
        // The path to the owner is recomputed every 5 ticks at speed 1.35.
        if (f_19797_ % 5 == 0) m_21573_().m_5624_(target, 1.35D);
        // It jumps while in water or lava so it keeps moving there.
        if (m_20069_() || m_20077_()) m_21569_().m_24901_();
        if (!peaceful && ++voiceTicks >= 60) { scold(); voiceTicks = 0; }
        if (attackDelay > 0) attackDelay--;
        // It strikes only within 2.5 blocks (squared, 6.25) and with line of sight.
        if (!peaceful && attackDelay == 0 && m_20280_(target) < 2.5D * 2.5D && m_142582_(target)) {
            ChestDamage.hit(target, sl.m_269111_().m_269333_(this), 6.0F);
            // Horizontal knockback of length 0.22: an offset of (3,1,4) flattens to (3,0,4),
            // normalizes to (0.6,0,0.8) and scales to (0.132,0,0.176), with 0.12 added upward.
            Vec3 push = target.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(0.22);
            target.m_5997_(push.f_82479_, 0.12, push.f_82481_);
            target.f_19864_ = true;
            // The new velocity is sent to the struck player's client right away.
            if (target instanceof ServerPlayer player)
                player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
            m_6674_(InteractionHand.MAIN_HAND);
            sl.m_5594_(null, m_20183_(), SoundEvents.f_11747_, SoundSource.BLOCKS, 1.0F, 1.3F);
            attackDelay = 12;
        }
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Only main-hand clicks from the owner count; a chest with no owner accepts anyone.
        if (hand != InteractionHand.MAIN_HAND || (owner != null && !owner.equals(player.m_20148_())))
            return InteractionResult.PASS;
        // One click per game tick; the second one sends the chest home.
        if (!m_9236_().f_46443_ && m_9236_().m_46467_() != lastCalmClick) {
            lastCalmClick = m_9236_().m_46467_();
            calmClicks++;
            if (calmClicks == 1 && player instanceof ServerPlayer sp) BlockVoices.say(sp, m_20183_(), "chest_refuse");
            // The second click stops navigation and motion, and from the next tick control passes
            // to returnHome.
            if (calmClicks == 2) {
                m_21573_().m_26573_();
                m_20256_(Vec3.f_82478_);
                if (player instanceof ServerPlayer sp) BlockVoices.say(sp, m_20183_(), "chest_home");
            }
        }
        return InteractionResult.m_19078_(m_9236_().f_46443_);
    }

    public boolean trySettle() {
        if (!(m_9236_() instanceof ServerLevel sl)) return false;
        // Home is used only after two clicks and within 1 block (squared); otherwise the current
        // position is used. Spots are tried at the same height first, then below, then above, with
        // the centre first in each 3x3 layer, for at most 27 spots.
        BlockPos center = home != null && calmClicks >= 2 && m_20238_(Vec3.m_82539_(home)) < 1.0D
                ? home : m_20183_();
        for (int dy : new int[]{0, -1, 1})
        for (int dx : new int[]{0, -1, 1})
        for (int dz : new int[]{0, -1, 1}) {
            BlockPos p = center.m_7918_(dx, dy, dz);
            // A spot is skipped if it fails any of the three level checks, if it lacks a sturdy
            // top face below, or if it holds a living entity.
            if (!sl.m_46805_(p) || !sl.m_46739_(p) || !sl.m_46859_(p))
                continue;
            if (!sl.m_8055_(p.m_7495_()).m_60783_(sl, p.m_7495_(), Direction.UP)) continue;
            if (!sl.m_6249_(this, new AABB(p), e -> e instanceof LivingEntity && e.m_6084_()).isEmpty()) continue;
            // The block entity is looked up only after placement succeeds.
            if (!sl.m_7731_(p, chestState(), 3)) continue;
            BlockEntity be = sl.m_7702_(p);
            if (be != null) {
                // The saved cargo still carries the old coordinates.
                CompoundTag tag = cargo.m_6426_();
                tag.m_128405_("x", p.m_123341_()); tag.m_128405_("y", p.m_123342_()); tag.m_128405_("z", p.m_123343_());
                be.m_142466_(tag);
                be.m_6596_();
                // A block update is sent so clients see the restored chest.
                sl.m_7260_(p, chestState(), chestState(), 3);
                if (owner != null) CommonEvents.pacify(sl, p, owner);
                // The cargo is emptied and the mob discarded once the chest stands again.
                cargo = new CompoundTag();
                m_146870_();
                return true;
            }
            // A placed block without a block entity is removed again, and the next spot is tried.
            sl.m_7471_(p, false);
        }
        return false;
    }

    private void returnHome(ServerLevel sl) {
        returnTicks++;
        // It counts as done when there is no home, the home is unloaded or occupied, or the chest
        // is within about 0.84 blocks (0.7 squared).
        boolean done = home == null || !sl.m_46805_(home) || !sl.m_46859_(home)
                || m_20238_(Vec3.m_82539_(home)) < 0.7D;
        if (done || failedPaths >= 4 || returnTicks > 600) {
            m_21573_().m_26573_();
            // A stopped chest retries settling every 10 ticks.
            if (f_19797_ % 10 == 0) trySettle();
            return;
        }
        // A path home is requested on the first tick and every 20 ticks after. A missing or
        // unreachable path counts as a failure; a reachable one resets the count.
        if (returnTicks == 1 || returnTicks % 20 == 0) {
            Path p = m_21573_().m_7864_(home, 0);
            if (p != null && p.m_77403_()) { failedPaths = 0; m_21573_().m_26536_(p, 1.2D); }
            else failedPaths++;
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("ChestState", NbtUtils.m_129202_(chestState()));
        tag.m_128365_("ChestCargo", cargo.m_6426_());
        if (owner != null) tag.m_128362_("ChestOwner", owner);
        tag.m_128405_("CalmClicks", calmClicks);
        tag.m_128379_("Peaceful", peaceful);
        if (home != null) tag.m_128356_("Home", home.m_121878_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The block state is read back through the level's block registry.
        f_19804_.m_135381_(STATE, NbtUtils.m_247651_(m_9236_().m_246945_(Registries.f_256747_), tag.m_128469_("ChestState")));
        cargo = tag.m_128469_("ChestCargo").m_6426_();
        owner = tag.m_128403_("ChestOwner") ? tag.m_128342_("ChestOwner") : null;
        calmClicks = tag.m_128451_("CalmClicks");
        peaceful = tag.m_128471_("Peaceful");
        // A save without Home uses the position at load time as home.
        home = tag.m_128441_("Home") ? BlockPos.m_122022_(tag.m_128454_("Home")) : m_20183_();
    }

}
