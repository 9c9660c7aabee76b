/*
 * Runs a server-side mob that stands in for a block state, tied to one player's UUID and to a
 * ChestTantrums ledger that must list it. Each m_8119_ call checks the ledger and the owner first,
 * then advances through three phases held in the synced PHASE value. Phase 0 follows the player
 * and throws through ledger.throwOne until four throws count or one fails. Phase 1 shows particles
 * for 35 calls, and phase 2 runs away through escape until the player no longer sees it. Save and
 * load keep every counter, so a reloaded chest resumes in the same phase.
 */
package dev.obrofen;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class JealousChest extends PathfinderMob
{
    /**
     * STATE, PHASE and FLOWER are kept in f_19804_, so their getters read shared entity data,
     * while owner and the counters are plain fields.
     */
    private static final EntityDataAccessor<BlockState> STATE = SynchedEntityData.m_135353_(JealousChest.class, EntityDataSerializers.f_135034_);
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.m_135353_(JealousChest.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> FLOWER = SynchedEntityData.m_135353_(JealousChest.class, EntityDataSerializers.f_135035_);

    /**
     * Null until begin or m_7378_ sets it. A null owner ends the chest on its next m_8119_ call.
     */
    private UUID owner;
    /**
     * Counts m_8119_ calls past the ledger checks. More than 600 ends the chest whatever its
     * phase.
     */
    private int age;
    private int throwsDone;
    /**
     * Reset to 0 on each phase change, so phase timings are measured from that change.
     */
    private int phaseAge;
    private Vec3 lastEscape;

    public JealousChest(EntityType<? extends JealousChest> type, Level level)
    {
        super(type, level);
        m_21530_();
        m_274367_(1.0F);
    }

    @Override protected void m_8097_()
    {
        super.m_8097_();
        f_19804_.m_135372_(STATE, Blocks.f_50087_.m_49966_());
        f_19804_.m_135372_(PHASE, 0);
        f_19804_.m_135372_(FLOWER, false);
    }

    public boolean hasFlower()
    {
        return f_19804_.m_135370_(FLOWER);
    }

    public void flower(boolean value)
    {
        f_19804_.m_135381_(FLOWER, value);
    }

    /**
     * Meant to run before the first m_8119_ call. Otherwise the owner lookup yields null and the
     * ledger entry is finished at once.
     */
    public void begin(UUID id, BlockState state)
    {
        owner = id;
        f_19804_.m_135381_(STATE, state);
    }

    public BlockState chestState()
    {
        return f_19804_.m_135370_(STATE);
    }

    public int phase()
    {
        return f_19804_.m_135370_(PHASE);
    }

    public int throwsDone()
    {
        return throwsDone;
    }

    @Override public boolean m_6469_(DamageSource source, float amount)
    {
        return false;
    }

    @Override public boolean m_6072_()
    {
        return false;
    }

    @Override public boolean m_6785_(double distance)
    {
        return false;
    }

    @Override public Packet<ClientGamePacketListener> m_5654_()
    {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    public void announce(ServerPlayer player, String key)
    {
        BlockVoices.say(player, m_20183_(), key);
    }

    @Override public void m_8119_()
    {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel level)) return;
        ChestTantrums ledger = ChestTantrums.get(level);
        // An entity whose UUID the ledger does not own is removed through m_146870_ without
        // acting.
        if (!ledger.owns(m_20148_()))
        {
            m_146870_();
            return;
        }
        Player target = owner == null ? null : level.m_46003_(owner);
        // A missing, non-ServerPlayer, failed m_6084_, m_5833_ or out-of-range owner (m_20280_
        // above 6400.0) finishes the ledger entry instead of acting.
        if (!(target instanceof ServerPlayer player) || !player.m_6084_() || player.m_5833_() || m_20280_(player) > 6400.0)
        {
            ledger.finish(level, m_20148_());
            return;
        }
        age++;
        phaseAge++;
        if (age > 600)
        {
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.5, m_20189_(), 18, 0.5, 0.4, 0.5, 0.04);
            ledger.finish(level, m_20148_());
            return;
        }
        if (phase() == 0)
        {
            m_21563_().m_24960_(player, 40.0F, 40.0F);
            // Navigation is refreshed only every 8 calls. It chases while m_20280_ exceeds 16.0
            // and otherwise stops.
            if (age % 8 == 0)
            {
                if (m_20280_(player) > 16.0) m_21573_().m_5624_(player, 1.15);
                else m_21573_().m_26573_();
            }
            // Throws can only fire when age % 26 == 20, which gives ages 20, 46, 72, 98 and so on.
            // Each also needs the range and m_142582_ checks to pass.
            if (age >= 20 && age % 26 == 20 && m_20280_(player) < 144.0 && m_142582_(player))
            {
                if (ledger.throwOne(this, player))
                {
                    throwsDone++;
                    level.m_5594_(null, m_20183_(), SoundEvents.f_12473_, SoundSource.BLOCKS, 0.9F, 0.75F);
                }
                else throwsDone = 4;
                if (throwsDone >= 4)
                {
                    f_19804_.m_135381_(PHASE, 1);
                    phaseAge = 0;
                    m_21573_().m_26573_();
                    announce(player, "chest_throw_cry");
                }
            }
            return;
        }
        if (phaseAge % 3 == 0)
        {
            level.m_8767_(ParticleTypes.f_123769_, m_20185_(), m_20186_() + 0.65, m_20189_(), 8, 0.34, 0.1, 0.34, 0.06);
        }
        // The switch to phase 2 falls through, so phase 2 logic runs in the same call with
        // phaseAge 0.
        if (phase() == 1 && phaseAge >= 35)
        {
            f_19804_.m_135381_(PHASE, 2);
            phaseAge = 0;
            announce(player, "chest_throw_leave");
        }
        if (phase() != 2) return;
        // Calls escape at phaseAge 1, 11, 21 and so on.
        if (phaseAge % 10 == 1) escape(player);
        Vec3 to = m_20182_().m_82520_(0.0, 0.5, 0.0).m_82546_(player.m_146892_());
        // Counts as unseen when the player's m_20154_ points away from the chest (dot product
        // below -0.15), or when m_142582_ fails.
        boolean unseen = player.m_20154_().m_82526_(to.m_82541_()) < -0.15 || !player.m_142582_(this);
        // The 15-call grace period keeps a chest that starts behind the player from vanishing as
        // soon as phase 2 begins.
        if (unseen && phaseAge > 15) ledger.finish(level, m_20148_());
    }

    private void escape(ServerPlayer player)
    {
        if (!m_20096_()) return;
        // Moving means it shifted more than 0.04 by m_82557_ since the previous escape call. A
        // chest still moving with active navigation keeps its current route.
        boolean moving = lastEscape != null && m_20182_().m_82557_(lastEscape) > 0.04;
        lastEscape = m_20182_();
        if (moving && !m_21573_().m_26571_()) return;
        ServerLevel level = (ServerLevel) m_9236_();
        Vec3 away = m_20182_().m_82546_(player.m_20182_()).m_82542_(1.0, 0.0, 1.0).m_82541_();
        // When the chest stands almost on the player, it flees opposite the player's m_20154_
        // instead.
        if (away.m_82556_() < 0.1) away = player.m_20154_().m_82542_(-1.0, 0.0, -1.0).m_82541_();
        int searches = 0;
        // Tries 105 candidates in order: far radii first, straight away before turns, and level
        // ground before height offsets.
        for (double radius : new double[] { 8.0, 5.0, 3.0 })
        for (double angle : new double[] { 0.0, 1.0, -1.0, 2.0, -2.0 })
        {
            // Rotates away by angle radians. For away (1, 0) and angle 1, this gives (0.54, 0.84),
            // or about (4.3, 6.7) blocks at radius 8.
            double x = away.f_82479_ * Math.cos(angle) - away.f_82481_ * Math.sin(angle);
            double z = away.f_82479_ * Math.sin(angle) + away.f_82481_ * Math.cos(angle);
            for (int dy : new int[] { 0, -1, 1, -2, 2, -3, 3 })
            {
                BlockPos at = BlockPos.m_274561_(m_20185_() + x * radius, m_20186_() + dy, m_20189_() + z * radius);
                if (!level.m_46805_(at) || !level.m_6857_().m_61937_(at) || !level.m_46739_(at)) continue;
                if (!level.m_8055_(at.m_7495_()).m_60783_(level, at.m_7495_(), Direction.UP)) continue;
                if (!level.m_6425_(at).m_76178_()) continue;
                if (!level.m_45756_(this, new AABB(at).m_82406_(0.05))) continue;
                // Keeps only spots whose m_203193_ to the player beats the chest's own m_20280_ by
                // more than 4.0.
                if (at.m_203193_(player.m_20182_()) <= m_20280_(player) + 4.0) continue;
                // At most 8 candidates that pass every filter get a path attempt. The ninth ends
                // the search.
                if (++searches > 8) return;
                Path path = m_21573_().m_7864_(at, 0);
                if (path != null && path.m_77403_() && m_21573_().m_26536_(path, 1.6)) return;
            }
        }
    }

    @Override public void m_7380_(CompoundTag tag)
    {
        super.m_7380_(tag);
        // Owner is written only when set, and m_7378_ restores null when the key is absent.
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128365_("ChestState", NbtUtils.m_129202_(chestState()));
        tag.m_128379_("Flower", hasFlower());
        tag.m_128405_("Phase", phase());
        tag.m_128405_("Age", age);
        tag.m_128405_("PhaseAge", phaseAge);
        tag.m_128405_("Throws", throwsDone);
    }

    @Override public void m_7378_(CompoundTag tag)
    {
        super.m_7378_(tag);
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        f_19804_.m_135381_(STATE, NbtUtils.m_247651_(m_9236_().m_246945_(Registries.f_256747_), tag.m_128469_("ChestState")));
        // Clamps the stored phase to at most 2, the highest phase m_8119_ handles.
        f_19804_.m_135381_(PHASE, Math.min(2, tag.m_128451_("Phase")));
        flower(tag.m_128471_("Flower"));
        age = tag.m_128451_("Age");
        phaseAge = tag.m_128451_("PhaseAge");
        throwsDone = tag.m_128451_("Throws");
    }
}
