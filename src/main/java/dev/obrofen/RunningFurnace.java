/*
 * A mob that follows the player whose UUID is passed to target and plays a staged scene: it chases
 * the player, shouts twice with subtitles, breathes fire, and then leaves. STAGE and STATE are
 * shared through the synchronized entity data, and everything else is plain fields saved and
 * loaded in m_7380_ and m_7378_. Instances set up through fromBlock walk back to their home block
 * in stage 5 and hand it to FurnaceEscape.restore. Other instances call m_146870_ instead. Each
 * m_8119_ call on the server checks ownership, the 500-call age limit and the target's validity
 * before advancing the script.
 */
package dev.obrofen;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class RunningFurnace extends PathfinderMob {
    /**
     * Stage values: 0 chasing, 1 and 2 timed shouts, 3 fire breath, 4 closing pause, 5 returning
     * home. m_8097_ starts it at 0.
     */
    private static final EntityDataAccessor<Integer> STAGE = SynchedEntityData.m_135353_(RunningFurnace.class, EntityDataSerializers.f_135028_);
    private UUID owner;
    private int phaseAge;
    /**
     * Counts m_8119_ calls outside stage 5, and the scene ends after 500 of them.
     */
    private int age;
    /**
     * Counts returnHome calls. Only this counter paces path requests and restore attempts.
     */
    private int returnAge;
    private boolean realFurnace;
    private BlockPos home;
    private static final EntityDataAccessor<BlockState> STATE = SynchedEntityData.m_135353_(RunningFurnace.class, EntityDataSerializers.f_135034_);

    public RunningFurnace(EntityType<? extends RunningFurnace> type, Level level) {
        super(type, level);
        m_274367_(1.0F);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(STAGE, 0);
        f_19804_.m_135372_(STATE, Blocks.f_50094_.m_49966_());
    }

    /**
     * Must be called before the script runs. Otherwise home stays null, and returnHome calls
     * m_146870_ instead of going back.
     */
    public void fromBlock(BlockPos pos, BlockState state) {
        realFurnace = true;
        home = pos.m_7949_();
        f_19804_.m_135381_(STATE, state);
        m_21530_();
    }

    public BlockState furnaceState() { return f_19804_.m_135370_(STATE); }
    public boolean isRealFurnace() { return realFurnace; }
    /**
     * Returns true only for instances that did not come through fromBlock.
     */
    @Override public boolean m_6785_(double distance) { return !realFurnace; }
    // Stage 5 means the furnace is walking back to its home block.
    public void beginReturn() {
        m_21573_().m_26573_();
        f_19804_.m_135381_(STAGE, 5);
        phaseAge = 0;
    }
    public int stage() { return f_19804_.m_135370_(STAGE); }
    public void target(UUID id) { owner = id; }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
    public boolean m_6072_() { return false; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel level)) return;
        // A block-backed furnace that FurnaceEscape no longer lists under this UUID gets m_146870_
        // at once, before any stage logic.
        if (realFurnace && !FurnaceEscape.get(level).owns(m_20148_())) { m_146870_(); return; }
        if (stage() == 5) {
            returnHome(level);
            return;
        }
        if (++age > 500) {
            if (realFurnace) beginReturn();
            else m_146870_();
            return;
        }
        Player target = owner == null ? null : level.m_46003_(owner);
        // The scene ends if there is no owner, the owner is not a ServerPlayer, m_6084_ is false,
        // m_5833_ is true, or m_20280_ exceeds 4096.
        if (!(target instanceof ServerPlayer player) || !player.m_6084_() || player.m_5833_() || m_20280_(player) > 4096) {
            if (realFurnace) beginReturn();
            else m_146870_();
            return;
        }
        advanceScript(player);
    }

    /**
     * Without a home there is nowhere to walk, so the entity calls m_146870_.
     */
    private void returnHome(ServerLevel level) {
        if (home == null) {
            m_146870_();
            return;
        }
        returnAge++;
        // Once m_20238_ to the home centre drops below 1.0, or after 100 calls, the entity stands
        // still. It retries restore on every tenth call, at returnAge 10, 20 and so on.
        if (m_20238_(Vec3.m_82539_(home)) < 1.0 || returnAge >= 100) {
            m_21573_().m_26573_();
            if (returnAge % 10 == 0) FurnaceEscape.get(level).restore(level, m_20148_());
            return;
        }
        // A path is requested on the first call and then every 20th, not on every call.
        if (returnAge == 1 || returnAge % 20 == 0)
            m_21573_().m_26519_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5, 1.35);
    }

    public void advanceScript(ServerPlayer player) {
        if (f_19797_ % 20 == 0) PrankRhythm.hold(player);
        if (!(m_9236_() instanceof ServerLevel level)) return;
        if (stage() == 5) {
            returnHome(level);
            return;
        }
        double dx = player.m_20185_() - m_20185_(), dz = player.m_20189_() - m_20189_();
        // atan2(-dx, dz) faces the player. A player straight along +z gives 0 degrees, and one
        // along +x gives -90.
        m_146922_((float) Math.toDegrees(Math.atan2(-dx, dz)));
        m_5616_(m_146908_());
        if (stage() == 0) {
            if (f_19797_ % 5 == 0) m_21573_().m_5624_(player, 1.35);
            // Stage 0 ends only when m_20280_ is at most 36 and m_142582_ sees the player.
            // Block-backed furnaces keep following and are handled by the stages 1 and 2 branch
            // below.
            if (m_20280_(player) <= 36.0 && m_142582_(player)) {
                if (!realFurnace) m_21573_().m_26573_();
                f_19804_.m_135381_(STAGE, 1);
                phaseAge = 0;
                Voices.play(level, m_20183_(), "furnace_shout_1");
                ModNetwork.sayNearby(player, m_20183_(), "subtitle.tsundereblocks.furnace_not_done", 12.0);
            }
            return;
        }
        // On every fifth f_19797_ value, the furnace follows the player until m_20280_ is at most
        // 2.25 and then stops.
        if (realFurnace && (stage() == 1 || stage() == 2) && f_19797_ % 5 == 0) {
            if (m_20280_(player) > 2.25) m_21573_().m_5624_(player, 1.35);
            else m_21573_().m_26573_();
        }
        // phaseAge is reset to 0 on each stage change and counts calls within the current stage.
        phaseAge++;
        // Stage 1 lasts 41 calls and stage 2 lasts 23 before the next stage.
        if (stage() == 1 && phaseAge >= 41) {
            f_19804_.m_135381_(STAGE, 2);
            phaseAge = 0;
            Voices.play(level, m_20183_(), "furnace_shout_2");
            ModNetwork.sayNearby(player, m_20183_(), "subtitle.tsundereblocks.furnace_scene_2", 12.0);
        } else if (stage() == 2 && phaseAge >= 23) {
            f_19804_.m_135381_(STAGE, 3);
            phaseAge = 0;
        } else if (stage() == 3) {
            // Keep chasing until the player is close and visible before breathing fire.
            if (phaseAge == 1 && (m_20280_(player) > 9.0 || !m_142582_(player))) {
                phaseAge = 0;
                if (f_19797_ % 5 == 0) m_21573_().m_5624_(player, 1.35);
                return;
            }
            m_21573_().m_26573_();
            if (phaseAge == 1) level.m_5594_(null, m_20183_(), SoundEvents.f_11874_, SoundSource.BLOCKS, 1.5F, 0.8F);
            if (phaseAge % 2 == 0) breath(level, player);
            // Breath runs on even phaseAge before this check, so stage 3 gives 20 breaths,
            // including the one at 40.
            if (phaseAge >= 40) { f_19804_.m_135381_(STAGE, 4); phaseAge = 0; }
        } else if (stage() == 4 && phaseAge >= 30) {
            level.m_8767_(ParticleTypes.f_123762_, m_20185_(), m_20186_() + 0.5, m_20189_(), 18, 0.4, 0.4, 0.4, 0.03);
            if (realFurnace) beginReturn();
            else m_146870_();
        }
    }

    private void breath(ServerLevel level, ServerPlayer player) {
        // The breath starts 0.45 above the entity and aims at a point 0.8 above the player.
        Vec3 start = m_20182_().m_82520_(0, 0.45, 0), dir = player.m_20182_().m_82520_(0, 0.8, 0).m_82546_(start).m_82541_();
        BlockHitResult hit = level.m_45547_(new ClipContext(start, start.m_82549_(dir.m_82490_(6.5)), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        // The flame stops at the first collider block along the ray, capped at 6.5. A wall 2 away
        // leaves particles at d = 0.5, 0.95, 1.4 and 1.85.
        double length = Math.min(6.5, hit.m_82450_().m_82554_(start));
        // The particle spread grows with d. At d = 0.5 the horizontal spread is 0.035 + 0.0125 =
        // 0.0475.
        for (double d = 0.5; d < length; d += 0.45) {
            Vec3 at = start.m_82549_(dir.m_82490_(d));
            level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_, at.f_82481_, 2, 0.035 + d * 0.025, 0.04 + d * 0.025, 0.035 + d * 0.025, 0.015);
        }
        level.m_8767_(ParticleTypes.f_123762_, start.f_82479_, start.f_82480_, start.f_82481_, 2, 0.1, 0.1, 0.1, 0.01);
        // Fire only affects a player within 42.25 by m_20280_, in sight, and with m_7500_ false.
        if (m_20280_(player) <= 42.25 && m_142582_(player) && !player.m_7500_()) {
            FurnaceEscape.protectFire(player);
            player.m_20254_(5);
            if (phaseAge % 10 == 0) {
                // Damage never takes the player below 2 health.
                float amount = Math.min(2.0F, Math.max(0.0F, player.m_21223_() - 2.0F));
                if (amount > 0.0F) player.m_6469_(level.m_269111_().m_269387_(), amount);
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128405_("Stage", stage());
        tag.m_128405_("PhaseAge", phaseAge);
        tag.m_128405_("Age", age);
        tag.m_128379_("RealFurnace", realFurnace);
        tag.m_128405_("ReturnAge", returnAge);
        if (home != null) tag.m_128356_("Home", home.m_121878_());
        tag.m_128365_("FurnaceState", NbtUtils.m_129202_(furnaceState()));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Owner is written only when set, so its absence reads back as null.
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        f_19804_.m_135381_(STAGE, tag.m_128451_("Stage"));
        phaseAge = tag.m_128451_("PhaseAge");
        age = tag.m_128451_("Age");
        realFurnace = tag.m_128471_("RealFurnace");
        returnAge = tag.m_128451_("ReturnAge");
        // Home and FurnaceState are restored only when present, and the STATE default from m_8097_
        // is kept otherwise.
        home = tag.m_128441_("Home") ? BlockPos.m_122022_(tag.m_128454_("Home")) : null;
        if (tag.m_128441_("FurnaceState"))
            f_19804_.m_135381_(STATE, NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), tag.m_128469_("FurnaceState")));
    }
}
