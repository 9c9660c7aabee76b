/*
 * Each server update grows a synced charge and checks whether any nearby player can see the
 * entity, using range, a view cone and a block ray. While it is watched, any countdown is
 * cancelled and idle voice clips may play. Once charge reaches READY_TICKS with nobody watching, a
 * countdown of 10 to 20 updates starts, and the fuse is held at 2 until it ends. A one-time roll
 * can make it fizzle out one update before it could arm. Clients only hold the fuse and spawn ring
 * particles from the synced charge, and the extra state survives saving through the tag methods.
 */
package dev.obrofen;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class ShyTnt extends PrimedTnt {
    // Charge needed before the countdown can start; charge grows by one each server tick.
    public static final int READY_TICKS = 80;
    /**
     * canBeSeenBy compares the squared distance against its square, 1024.
     */
    public static final double WATCH_RANGE = 32.0D;
    /**
     * Synced charge between 0 and READY_TICKS; clients spawn particles from it once it passes 10.
     */
    private static final EntityDataAccessor<Integer> CHARGE = SynchedEntityData.m_135353_(ShyTnt.class, EntityDataSerializers.f_135028_);
    /**
     * Set only on the server from observed(); loading clears it until the next check.
     */
    private static final EntityDataAccessor<Boolean> WATCHED = SynchedEntityData.m_135353_(ShyTnt.class, EntityDataSerializers.f_135035_);
    /**
     * Owner UUID, used to find the owner again in a server level when the direct reference no
     * longer applies, and saved to the tag.
     */
    private UUID igniter;
    /**
     * Taken from the source in inherit; used only while not removed and in this level.
     */
    private LivingEntity ownerReference;
    /**
     * Counts updates on both sides and drives odd-update watch checks, client particle cadence and
     * the 20-update flint cooldown.
     */
    private int lifetime;
    /**
     * A countdown of -1 means none is running. voiceDelay counts down to the next idle clip.
     */
    private int countdown = -1, voiceDelay = 43;
    /**
     * The -20 start lets the first flint use react at once, since 0 minus -20 reaches the 20 gap.
     */
    private int lastIdle = -1, flintReactionAt = -20;
    /**
     * fizzleRolled guards the single roll whose result is kept in fizzle.
     */
    private boolean greeted, fizzleRolled, fizzle;
    /**
     * Game time when the current cue ends; later cues wait for it.
     */
    private long cueEnds;

    /**
     * With a server-player owner, the 0.3 chance goes through Bonds for that player; otherwise a
     * random float below 0.3 decides.
     */
    protected boolean rollFizzle() {
        return m_19749_() instanceof ServerPlayer player && m_9236_() instanceof ServerLevel level
                ? Bonds.get(level).chance(player, "tnt_fizzle", 0.3)
                : f_19796_.m_188501_() < 0.3F;
    }

    /**
     * False before the first server update, because the roll has not happened yet.
     */
    public boolean willFizzle() { return fizzleRolled && fizzle; }

    public int countdown() { return countdown; }
    /**
     * Forces a watch check on the first server update and again after loading.
     */
    private boolean firstCheck = true;

    public ShyTnt(EntityType<? extends ShyTnt> type, Level level) { super(type, level); }

    @Override
    protected void m_8097_() { super.m_8097_(); f_19804_.m_135372_(CHARGE, 0); f_19804_.m_135372_(WATCHED, false); }

    public int charge() { return f_19804_.m_135370_(CHARGE); }
    public boolean watched() { return f_19804_.m_135370_(WATCHED); }
    public int lifetime() { return lifetime; }

    /**
     * Copies the source's saved data, then sets charge to 80 minus source.m_32100_(), clamped to
     * 0..80, so a value of 80 gives 0 and 30 gives 50. The owner is taken over and the fuse is
     * held at 2.
     */
    public void inherit(PrimedTnt source) {
        m_20258_(source.m_20240_(new net.minecraft.nbt.CompoundTag()));
        f_19804_.m_135381_(CHARGE, Math.max(0, Math.min(80, 80 - source.m_32100_())));
        ownerReference = source.m_19749_();
        if (ownerReference != null) igniter = ownerReference.m_20148_();
        m_32085_(2);
    }

    /**
     * Prefers the stored reference, then looks the UUID up in the server level, then falls back to
     * the inherited lookup.
     */
    @Override
    public LivingEntity m_19749_() {
        if (ownerReference != null && !ownerReference.m_213877_() && ownerReference.m_9236_() == m_9236_()) return ownerReference;
        if (igniter != null && m_9236_() instanceof ServerLevel level && level.m_8791_(igniter) instanceof LivingEntity living) return living;
        return super.m_19749_();
    }

    /**
     * A player whose eyes are almost at the box centre (squared offset up to 0.01) skips the cone
     * test. Otherwise the dot product must reach 0.6, a half-angle of about 53 degrees. The final
     * ray checks block colliders only and ignores fluids.
     */
    public boolean canBeSeenBy(ServerPlayer player) {
        if (!player.m_6084_() || player.m_5833_() || player.m_5803_() || player.m_9236_() != m_9236_() || m_20280_(player) > WATCH_RANGE * WATCH_RANGE) return false;
        Vec3 eye = player.m_146892_(), center = m_20191_().m_82399_();
        Vec3 delta = center.m_82546_(eye);
        if (delta.m_82556_() > 0.01D && delta.m_82541_().m_82526_(player.m_20154_()) < 0.6D) return false;
        return m_9236_().m_45547_(new ClipContext(eye, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).m_6662_() == HitResult.Type.MISS;
    }

    /**
     * Stops at the first player who can see it; an empty list gives false.
     */
    public boolean anyObserver(Iterable<ServerPlayer> players) {
        for (ServerPlayer player : players) if (canBeSeenBy(player)) return true; return false;
    }

    protected boolean observed() { return m_9236_() instanceof ServerLevel level && anyObserver(level.m_6907_()); }

    /**
     * On the server the order is: roll once, fizzle, refresh watching, grow charge, greet once,
     * arm or cancel, idle clips, set fuse, then the inherited update.
     */
    @Override
    public void m_8119_() {
        lifetime++;
        if (!m_9236_().f_46443_) {
            ServerLevel level = (ServerLevel) m_9236_();
            // The roll is made here rather than at construction so rollFizzle sees the owner set
            // by inherit, and the saved result prevents a new roll after reload.
            if (!fizzleRolled) {
                fizzleRolled = true;
                fizzle = rollFizzle();
            }
            // Fizzling at charge 79 comes one update before arming, so a fizzling entity never
            // counts down. The early return also skips the inherited update.
            if (fizzle && charge() >= READY_TICKS - 1) {
                level.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20186_() + 0.5D, m_20189_(), 35, 0.42D, 0.35D, 0.42D, 0.08D);
                level.m_8767_(ParticleTypes.f_123762_, m_20185_(), m_20186_() + 0.5D, m_20189_(), 14, 0.3D, 0.25D, 0.3D, 0.035D);
                TntVoices.fizzle(level, m_20182_());
                m_146870_();
                return;
            }
            // Outside a countdown, watching is refreshed only on odd lifetimes and at charge 79
            // just before arming, so an up-to-date value decides arming.
            if (firstCheck || countdown >= 0 || lifetime % 2 == 1 || charge() == READY_TICKS - 1) { f_19804_.m_135381_(WATCHED, observed()); firstCheck = false; }
            f_19804_.m_135381_(CHARGE, Math.min(READY_TICKS, charge() + 1));
            if (!greeted) {
                greeted = true;
                // voiceDelay is pushed to at least the cue length plus 4 so that no idle clip
                // starts over it.
                String cue = TntVoices.ignitionCue(f_19796_.m_188503_(3));
                TntVoices.speak(level, m_20182_(), cue);
                cueEnds = level.m_46467_() + TntVoices.duration(cue);
                voiceDelay = Math.max(voiceDelay, TntVoices.duration(cue) + 4);
            }
            boolean armedNow = false;
            // Being watched cancels the countdown, so the next unwatched update at full charge
            // re-arms it with a fresh random length.
            if (watched()) countdown = -1;
            // The random value is below 11, so the countdown is 10 to 20. armedNow keeps the same
            // update from also decrementing it.
            if (charge() >= READY_TICKS && !watched() && countdown < 0) { countdown = 10 + f_19796_.m_188503_(11); armedNow = true;
                if (level.m_46467_() >= cueEnds) { String cue = f_19796_.m_188499_() ? "explode_1" : "explode_2"; TntVoices.speak(level, m_20182_(), cue); cueEnds = level.m_46467_() + TntVoices.duration(cue); }
            }
            // For example, a countdown armed at 12 reads 0 after 12 more updates, and the fuse
            // line then sets 1.
            if (countdown >= 0 && !armedNow) countdown--;
            // voiceDelay keeps dropping while clips are blocked, so a clip can play as soon as
            // watching resumes with no cue running.
            if (--voiceDelay <= 0 && watched() && countdown < 0 && level.m_46467_() >= cueEnds) {
                String[] clips = {"afraid", "dizzy", "ah", "oh", "hic"};
                int next = f_19796_.m_188503_(clips.length);
                // A repeated index moves to the next one and wraps, so 4 becomes 0.
                if (next == lastIdle) next = (next + 1) % clips.length;
                lastIdle = next;
                TntVoices.speak(level, m_20182_(), clips[next]);
                // The gap is the clip length plus 35..60, divided by 1.4: a 20-update clip with an
                // extra 10 gives 65/1.4 = 46.4, which rounds to 46.
                voiceDelay = Math.round((TntVoices.duration(clips[next]) + 35 + f_19796_.m_188503_(26)) / 1.4F);
            }
            // The fuse only drops to 1 once the countdown runs out, so the vanilla tick explodes it.
            m_32085_(countdown == 0 ? 1 : 2);
        } else {
            m_32085_(2);
            // Every fourth lifetime, two particles spawn at random angles on a 0.7 ring and move
            // outward and up.
            if (charge() > 10 && lifetime % 4 == 0) for (int i = 0; i < 2; i++) {
                double angle = f_19796_.m_188500_() * Math.PI * 2;
                double x = Math.cos(angle), z = Math.sin(angle);
                m_9236_().m_7106_(ParticleTypes.f_123769_, m_20185_() + x * 0.7D, m_20186_() + 0.55D + f_19796_.m_188500_() * 0.4D,
                    m_20189_() + z * 0.7D, x * (0.1D + f_19796_.m_188500_() * 0.08D), 0.12D + f_19796_.m_188500_() * 0.12D, z * (0.1D + f_19796_.m_188500_() * 0.08D));
            }
        }
        super.m_8119_();
    }

    @Override public boolean m_6087_() { return !m_213877_(); }

    /**
     * Reacts only to one item, used by a player who passes the state checks within squared
     * distance 36. The server plays sound and particles, and may speak a clip. The client receives
     * a result depending on its side.
     */
    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!stack.m_150930_(Items.f_42409_) || player.m_5833_() || !player.m_6084_() || m_213877_() || player.m_20280_(this) > 36.0D) return InteractionResult.PASS;
        if (m_9236_() instanceof ServerLevel level) {
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11942_, SoundSource.BLOCKS, 1.0F, 0.8F + f_19796_.m_188501_() * 0.4F);
            level.m_8767_(ParticleTypes.f_175834_, m_20185_(), m_20186_() + 0.7D, m_20189_(), 5, 0.22D, 0.15D, 0.22D, 0.01D);
            // A reaction needs 20 lifetimes since the last one and no running cue; it then resets
            // voiceDelay to the clip length plus 20.
            if (lifetime - flintReactionAt >= 20 && level.m_46467_() >= cueEnds) { flintReactionAt = lifetime; String key = f_19796_.m_188499_() ? "ah" : "oh"; TntVoices.speak(level, m_20182_(), key); voiceDelay = TntVoices.duration(key) + 20; }
            // The item takes 1 damage unless the player's f_35937_ ability is set.
            if (!player.m_150110_().f_35937_) stack.m_41622_(1, player, user -> user.m_21190_(hand));
            player.m_36246_(Stats.f_12982_.m_12902_(stack.m_41720_()));
        }
        return InteractionResult.m_19078_(m_9236_().f_46443_);
    }

    /**
     * Passes the position and cueEnds to TntVoices.after once the inherited behaviour is done.
     */
    @Override
    protected void m_32103_() { super.m_32103_(); if (m_9236_() instanceof ServerLevel level) TntVoices.after(level, m_20182_(), cueEnds); }

    /**
     * WATCHED and firstCheck are not saved, and the owner reference is saved only as its UUID.
     */
    @Override
    protected void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7380_(tag); tag.m_128379_("ShyFizzleRolled", fizzleRolled); tag.m_128379_("ShyFizzle", fizzle); tag.m_128405_("ShyCharge", charge());
        tag.m_128405_("ShyLifetime", lifetime); tag.m_128405_("ShyCountdown", countdown); tag.m_128356_("ShyCueEnds", cueEnds); tag.m_128379_("ShyGreeted", greeted); tag.m_128405_("ShyVoiceDelay", voiceDelay);
        if (igniter != null) tag.m_128362_("ShyIgniter", igniter);
    }

    /**
     * Charge is clamped to 0..READY_TICKS and countdown to -1..20, with a missing value read as
     * -1. voiceDelay is clamped to 0..160, and a missing value gives the field default of 43.
     * Watching is then recomputed on the first update.
     */
    @Override
    protected void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7378_(tag);
        fizzleRolled = tag.m_128471_("ShyFizzleRolled");
        fizzle = tag.m_128471_("ShyFizzle");
        f_19804_.m_135381_(CHARGE, Math.max(0, Math.min(READY_TICKS, tag.m_128451_("ShyCharge"))));
        lifetime = Math.max(0, tag.m_128451_("ShyLifetime")); countdown = tag.m_128441_("ShyCountdown") ? Math.max(-1, Math.min(20, tag.m_128451_("ShyCountdown"))) : -1; cueEnds = tag.m_128454_("ShyCueEnds"); greeted = tag.m_128471_("ShyGreeted");
        voiceDelay = tag.m_128441_("ShyVoiceDelay") ? Math.max(0, Math.min(160, tag.m_128451_("ShyVoiceDelay"))) : 43;
        firstCheck = true;
        f_19804_.m_135381_(WATCHED, false);
        if (tag.m_128403_("ShyIgniter")) igniter = tag.m_128342_("ShyIgniter");
        m_32085_(2);
    }

    /**
     * Uses Forge's spawning packet so clients create this entity type.
     */
    @Override
    public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
