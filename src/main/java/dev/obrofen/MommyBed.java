/*
 * A server-side mob that lifts a player's unoccupied bed out of the world and carries it, with its
 * block-entity data, while chasing that player. The synced STAGE value drives the flow: 0 is the
 * chase, 1, 2 and 4 are a sleep scene in a bed it places, 5 is a short pause after an escape, 6 is
 * the nether ending for a borrowed bed, and 3 is returning home. BedScenes claim and release calls
 * keep a scene tied to one player. sync and endUi push scene state to the owner, and wakeClick
 * feeds click progress back. The bed goes back to its home, to a nearby spot, or is dropped as an
 * item; NBT save and load keep all of this across reloads.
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
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class MommyBed extends PathfinderMob {
	/**
	 * Bed block state the mob carries; initialize, borrowHome and load only store foot-part
	 * states.
	 */
	private static final EntityDataAccessor<BlockState> STATE = SynchedEntityData.m_135353_(MommyBed.class, EntityDataSerializers.f_135034_);
	private static final EntityDataAccessor<Integer> STAGE = SynchedEntityData.m_135353_(MommyBed.class, EntityDataSerializers.f_135028_);
	/**
	 * Holds the tick count of the most recent slap, exposed through slapAt.
	 */
	private static final EntityDataAccessor<Integer> SLAP = SynchedEntityData.m_135353_(MommyBed.class, EntityDataSerializers.f_135028_);
	/**
	 * session is replaced on each capture, and wakeClick ignores tokens that do not match it, so
	 * clicks aimed at an earlier scene have no effect.
	 */
	private UUID owner, session = UUID.randomUUID();
	/**
	 * home is the foot of the original bed; placed is the foot of the bed this mob last set down.
	 */
	private BlockPos home, placed;
	/**
	 * Block-entity NBT copied from the original head and foot, written back by restore whenever
	 * the bed is placed.
	 */
	private CompoundTag headData = new CompoundTag(), footData = new CompoundTag();
	/**
	 * cargo is true while the bed is carried rather than standing in the world. recovered triggers
	 * the one-time check on the first tick after spawn or load. escapeLineSpoken limits the escape
	 * line to once per entity and is saved.
	 */
	private boolean cargo = true, demo, recovered, visitor, threatened, escapeLineSpoken;
	private ResourceKey<Level> homeDimension = Level.f_46428_;
	/**
	 * Tick counters; captureDelay and ambushDelay start above zero, so the first capture waits 20
	 * ticks and the first ambush waits 60.
	 */
	private int voiceDelay = 28, recoveryTicks, stuckTicks, chaseTicks, sceneTicks, captures, slapDelay, captureDelay = 20, unseenTicks, ambushDelay = 60, returnTicks;
	private Vec3 lastChasePosition = Vec3.f_82478_;
	private final BedChatter chatter = new BedChatter();
	/**
	 * Starts far in the past so that the 3-tick click throttle never blocks the first click.
	 */
	private long lastClick = -100L;
	private float progress;
	public MommyBed(EntityType<? extends MommyBed> type, Level level) {
		super(type, level);
		// The rotation step is always clamped to 150 degrees whatever limit the caller asks for,
		// so the body swings round almost at once during the chase.
		m_21530_(); f_21342_ = new MoveControl(this) {
			@Override protected float m_24991_(float current, float target, float limit) { return super.m_24991_(current, target, 150F); }
		};
		m_274367_(1.2F); m_21573_().m_7008_(true);
		if (m_21573_() instanceof GroundPathNavigation nav) nav.m_26477_(true);
		// Door-opening goal at top priority, together with the navigation flag set above, so the
		// chase can path through doors.
		f_21345_.m_25352_(0, new OpenDoorGoal(this, true));
	}
	@Override protected void m_8097_() {
		super.m_8097_();
		f_19804_.m_135372_(STATE, Blocks.f_50028_.m_49966_()); f_19804_.m_135372_(STAGE, 0); f_19804_.m_135372_(SLAP, 0);
	}
	public BlockState bedState() { return f_19804_.m_135370_(STATE); }
	public int stage() { return f_19804_.m_135370_(STAGE); }
	public int slapAt() { return f_19804_.m_135370_(SLAP); }
	public float progress() { return progress; }
	public int captures() { return captures; }
	public UUID session() { return session; }
	@Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
	@Override public boolean m_6785_(double distance) { return false; }
	/**
	 * Every damage source is rejected, and distance never despawns it; it can only be pushed while
	 * chasing.
	 */
	@Override public boolean m_6469_(DamageSource source, float amount) { return false; }
	@Override public boolean m_6094_() { return stage() == 0; }
	@Override public boolean m_6072_() { return false; }
	public void initialize(ServerPlayer p, BlockState state, BlockPos original, boolean temporary) {
		owner = p.m_20148_(); home = original.m_7949_(); demo = temporary;
		// Stored as the unoccupied foot part so that placement code can always find the head as
		// one step toward the facing.
		f_19804_.m_135381_(STATE, state.m_61124_(BedBlock.f_49440_, BedPart.FOOT).m_61124_(BedBlock.f_49441_, false));
	}
	public static MommyBed awaken(ServerLevel l, BlockPos pos, ServerPlayer p) {
		// Only works in the overworld, in a loaded chunk, and when the player has neither a
		// DoorGrab nor a bed scene running.
		if (!l.m_46472_().equals(Level.f_46428_) || !l.m_46805_(pos) || DoorGrab.active(p.m_20148_()) || BedScenes.active(p.m_20148_())) return null;
		BlockState s = l.m_8055_(pos); if (!(s.m_60734_() instanceof BedBlock) || s.m_61143_(BedBlock.f_49441_)) return null;
		// If the head was clicked, the foot is one block against the facing. For example, a bed
		// facing north with its head at z=10 has its foot at z=11.
		BlockPos foot = s.m_61143_(BedBlock.f_49440_) == BedPart.FOOT ? pos : pos.m_121945_(s.m_61143_(BedBlock.f_54117_).m_122424_());
		BlockPos head = foot.m_121945_(s.m_61143_(BedBlock.f_54117_));
		// The player must be allowed to change both blocks, and both halves must be the same bed
		// block and unoccupied.
		if (!l.m_46805_(head) || !l.m_46805_(foot) || !l.m_7966_(p, head) || !l.m_7966_(p, foot)) return null;
		if (l.m_8055_(head).m_60734_() != s.m_60734_() || l.m_8055_(foot).m_60734_() != s.m_60734_()) return null;
		if (l.m_8055_(head).m_61143_(BedBlock.f_49441_) || l.m_8055_(foot).m_61143_(BedBlock.f_49441_)) return null;
		MommyBed b = TsundereBlocks.MOMMY_BED.get().m_20615_(l); if (b == null) return null;
		b.initialize(p, s, foot, false);
		if (l.m_7702_(head) != null) b.headData = l.m_7702_(head).m_187480_();
		if (l.m_7702_(foot) != null) b.footData = l.m_7702_(foot).m_187480_();
		b.m_7678_(foot.m_123341_() + .5, foot.m_123342_(), foot.m_123343_() + .5, 0, 0); b.m_6853_(true);
		// The scene is claimed before the entity is added, and the claim is released if adding
		// fails, so a failed spawn leaves no claim behind.
		if (!BedScenes.claim(p.m_20148_(), b.m_20148_())) return null;
		if (!l.m_7967_(b)) { BedScenes.release(p.m_20148_(), b.m_20148_()); return null; }
		// Both halves become air with flag 2 before neighbors are notified, so that neither half
		// is updated while its partner is still standing.
		l.m_7731_(head, Blocks.f_50016_.m_49966_(), 2); l.m_7731_(foot, Blocks.f_50016_.m_49966_(), 2);
		l.m_46672_(head, Blocks.f_50016_); l.m_46672_(foot, Blocks.f_50016_);
		b.say(p, "bed_chase", SoundEvents.f_12503_); return b;
	}
	public boolean visiting() { return visitor; }
	/**
	 * Takes a bed from another dimension as this mob's cargo and home, and marks it as a visitor.
	 * It returns false, changing nothing, unless both halves match in block, facing and part and
	 * neither is occupied.
	 */
	public boolean borrowHome(ServerLevel source, BlockPos at) {
		BlockState s = source.m_8055_(at); if (!(s.m_60734_() instanceof BedBlock) || s.m_61143_(BedBlock.f_49441_)) return false;
		BlockPos foot = s.m_61143_(BedBlock.f_49440_) == BedPart.FOOT ? at : at.m_121945_(s.m_61143_(BedBlock.f_54117_).m_122424_());
		// Loads the chunks of both halves before reading them.
		BlockPos head = foot.m_121945_(s.m_61143_(BedBlock.f_54117_)); source.m_46745_(foot); source.m_46745_(head);
		for (BlockPos pos : new BlockPos[] {foot, head}) { BlockState state = source.m_8055_(pos); if (state.m_60734_() != s.m_60734_() || state.m_61143_(BedBlock.f_49441_) || state.m_61143_(BedBlock.f_54117_) != s.m_61143_(BedBlock.f_54117_) || state.m_61143_(BedBlock.f_49440_) != (pos.equals(foot) ? BedPart.FOOT : BedPart.HEAD)) return false; }
		if (source.m_7702_(head) != null) headData = source.m_7702_(head).m_187480_();
		if (source.m_7702_(foot) != null) footData = source.m_7702_(foot).m_187480_();
		home = foot.m_7949_(); homeDimension = source.m_46472_(); visitor = true; demo = false; cargo = true;
		f_19804_.m_135381_(STATE, s.m_61124_(BedBlock.f_49440_, BedPart.FOOT).m_61124_(BedBlock.f_49441_, false));
		source.m_7731_(head, Blocks.f_50016_.m_49966_(), 2); source.m_7731_(foot, Blocks.f_50016_.m_49966_(), 2);
		source.m_46672_(head, Blocks.f_50016_); source.m_46672_(foot, Blocks.f_50016_);
		return true;
	}
	@Override public void m_8119_() {
		// Runs only on the server.
		super.m_8119_(); if (!(m_9236_() instanceof ServerLevel l)) return;
		Player target = owner == null ? null : l.m_46003_(owner); ServerPlayer p = target instanceof ServerPlayer sp ? sp : null;
		// Runs once after spawn or load. If the claim fails, or the stage was already past
		// chasing, it switches to returning and wakes the owner, so a reloaded scene never resumes
		// half-finished.
		if (!recovered) { recovered = true; if (owner != null && !BedScenes.claim(owner, m_20148_())) f_19804_.m_135381_(STAGE, 3); if (stage() != 0) { f_19804_.m_135381_(STAGE, 3); if (p != null && p.m_5803_()) p.m_6145_(true, true); } }
		if (stage() == 3) { returnHome(l); return; }
		// The chase ends when the owner is offline, dead or a spectator, is in the wrong dimension
		// (the overworld, or the nether only for a visitor), or is more than 96 blocks away
		// (squared distance 9216).
		if (p == null || !p.m_6084_() || p.m_5833_() || !(l.m_46472_().equals(Level.f_46428_) || (visitor && l.m_46472_().equals(Level.f_46429_))) || m_20280_(p) > 96 * 96) {
			if (p != null) endUi(p); f_19804_.m_135381_(STAGE, 3); return;
		}
		// The attack check is refreshed only every 10 ticks and cached in threatened.
		if (visitor && f_19797_ % 10 == 0) threatened = BedScenes.underAttack(p);
		if (visitor && threatened) {
			// Any scene stage is cut short by lifting the bed back up. If the bed can no longer be
			// taken, the mob returns home instead.
			if (stage() == 1 || stage() == 2 || stage() == 4 || stage() == 5 || stage() == 6) { endUi(p); if (!takePlaced(l)) { f_19804_.m_135381_(STAGE, 3); return; } f_19804_.m_135381_(STAGE, 0); m_6842_(false); m_20242_(false); }
			// Beyond 4 blocks (squared 16) it paths to the player. Closer in, it circles at radius
			// 2.5; the angle grows 0.035 rad per tick, so one lap takes about 180 ticks.
			if (f_19797_ % 10 == 0) { if (m_20280_(p) > 16) m_21573_().m_5624_(p, 1.0); else { double a = f_19797_ * 0.035; m_21573_().m_26519_(p.m_20185_() + Math.cos(a) * 2.5, p.m_20186_(), p.m_20189_() + Math.sin(a) * 2.5, 1.0); } }
			return;
		}
		if (stage() == 1 || stage() == 2 || stage() == 4 || stage() == 5 || stage() == 6) { advanceScene(p); return; }
		// A player asleep outside a scene ends the chase.
		if (p.m_5803_()) { f_19804_.m_135381_(STAGE, 3); return; }
		chaseTicks++; if (--voiceDelay <= 0) { BedChatter.Line line = chatter.next(f_19796_); speak(p, line.caption(), line.sound()); }
		// Speed follows the player's own movement attribute, raised by 1.3 when they are not
		// sprinting, then multiplied by the acceleration factor and square-rooted. For example,
		// 0.1 becomes 0.13, and with a factor of 1 the result is about 0.36.
		double sprint = p.m_21133_(Attributes.f_22279_); if (!p.m_20142_()) sprint *= 1.3;
		m_21051_(Attributes.f_22279_).m_22100_(Math.sqrt(Math.max(.01, sprint) * BedRules.acceleration(chaseTicks)));
		m_21563_().m_24960_(p, 180, 180); if (f_19797_ % 2 == 0) m_21573_().m_5624_(p, 1.0); if (f_19862_ && m_20096_()) m_21569_().m_24901_();
		// Every 10 ticks, moving less than about 0.245 blocks (squared 0.06) adds 10 stuck ticks.
		// Three such checks in a row (30 ticks) trigger recoverChase.
		if (f_19797_ % 10 == 0) { if (m_20182_().m_82557_(lastChasePosition) < .06) stuckTicks += 10; else stuckTicks = 0; lastChasePosition = m_20182_(); if (stuckTicks >= 30) { recoverChase(p); stuckTicks = 0; } }
		if (m_20069_()) m_21569_().m_24901_();
		if (slapDelay > 0) slapDelay--; if (captureDelay > 0) captureDelay--; if (ambushDelay > 0) ambushDelay--;
		// Slaps within 3 blocks when there is line of sight, at most every 30 ticks. Damage of 1
		// is dealt only outside creative and above 2 health, so a slap cannot bring health below
		// 1. The knockback is sent as a motion packet so that the client applies it.
		if (slapDelay == 0 && m_20280_(p) <= 9 && m_142582_(p)) { f_19804_.m_135381_(SLAP, f_19797_); slapDelay = 30; if (!p.m_7500_() && p.m_21223_() > 2) p.m_6469_(l.m_269111_().m_269333_(this), 1f); p.m_6330_(TsundereBlocks.VOICES.get("bed_slap").get(), SoundSource.PLAYERS, 1.9f, 1f); if (f_19796_.m_188503_(3) == 0) p.m_6330_(TsundereBlocks.VOICES.get(f_19796_.m_188499_() ? "bed_scream1" : "bed_scream2").get(), SoundSource.PLAYERS, 1.6f, 1f); Vec3 away = p.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(.16); p.m_5997_(away.f_82479_, .08, away.f_82481_); p.f_19864_ = true; p.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(p)); }
		// Capture needs the player within 1.5 blocks and on the ground; after a failed attempt it
		// waits 20 ticks.
		if (captureDelay == 0 && m_20280_(p) <= 1.5 * 1.5 && m_142582_(p) && p.m_20096_()) { if (beginCapture(p)) return; captureDelay = 20; }
		if (f_19797_ % 10 == 0) {
			// Tests four corners 1.1 blocks out at height 0.65. Two unseen checks in a row (20
			// ticks) allow an ambush, provided the cooldown is over and the player is beyond 4
			// blocks.
			boolean seen = false; for (double x : new double[] {-1.1, 1.1}) for (double z : new double[] {-1.1, 1.1}) if (visibleFrom(p, m_20182_().m_82520_(x, .65, z))) seen = true; if (seen) unseenTicks = 0; else unseenTicks += 10;
			if (unseenTicks >= 20 && ambushDelay == 0 && m_20280_(p) > 16) tryAmbush(p);
		}
	}
	/**
	 * Runs each tick during a scene, and only for the owner.
	 */
	public void advanceScene(ServerPlayer p) {
		if (!p.m_20148_().equals(owner) || !(m_9236_() instanceof ServerLevel l)) return;
		// The nether stage holds still for 15 ticks, then explodes.
		if (stage() == 6) { m_21573_().m_26573_(); m_20256_(Vec3.f_82478_); if (++sceneTicks >= 15) netherBoom(p); else if (sceneTicks % 2 == 0) sync(p); return; }
		// After an escape it waits 4 ticks, then lifts the bed and resumes the chase with fresh
		// cooldowns. If the placed bed is gone, it returns home instead.
		if (stage() == 5) { m_21573_().m_26573_(); m_20256_(Vec3.f_82478_); if (++recoveryTicks >= 4) { if (takePlaced(l)) { f_19804_.m_135381_(STAGE, 0); m_6842_(false); m_20242_(false); captureDelay = 20; slapDelay = 20; ambushDelay = 40; } else f_19804_.m_135381_(STAGE, 3); } return; }
		if (stage() != 1 && stage() != 2 && stage() != 4) return; m_21573_().m_26573_(); m_20256_(Vec3.f_82478_);
		// If the placed bed is no longer tagged as this mob's, the scene ends and the entity is
		// removed without returning.
		if (!ownsPlaced(l)) { endUi(p); BedScenes.release(owner, m_20148_()); m_146870_(); return; }
		// Waking counts as an escape at night, or at any time before tick 80. For example, waking
		// at tick 50 always escapes, while waking at tick 100 during the day ends the scene as
		// done.
		if (!p.m_5803_()) { finish(p, !l.m_46461_() || sceneTicks < 80); return; }
		sceneTicks++; progress = BedRules.decay(progress); if (sceneTicks % 2 == 0) sync(p);
		// At tick 80 the stage moves to 4. From tick 120, daylight ends the scene as done.
		if (sceneTicks >= 80) f_19804_.m_135381_(STAGE, 4); if (sceneTicks >= 120 && l.m_46461_()) finish(p, false);
	}
	/**
	 * Looks for a spot behind the player: 4 or 6 blocks away, at angles of 110 to 180 degrees from
	 * where they face, and up to one block higher or lower. The spot must be loaded, inside the
	 * world border, on a sturdy floor, free of fluid, out of the player's view and free of
	 * collisions.
	 */
	private void recoverChase(ServerPlayer p) {
		ServerLevel l = p.m_284548_(); Vec3 forward = p.m_20154_().m_82542_(1, 0, 1).m_82541_(); if (forward.m_82556_() < .1) return; int paths = 0;
		for (int d : new int[] {4, 6}) for (int angle : new int[] {150, -150, 180, 110, -110}) for (int dy : new int[] {0, 1, -1}) {
			BlockPos at = BlockPos.m_274446_(p.m_20182_().m_82549_(forward.m_82524_((float) Math.toRadians(angle)).m_82490_(d))).m_7918_(0, dy, 0);
			if (!l.m_46805_(at) || !l.m_6857_().m_61937_(at) || !l.m_8055_(at.m_7495_()).m_60783_(l, at.m_7495_(), Direction.UP) || !l.m_6425_(at).m_76178_()) continue;
			Vec3 point = Vec3.m_82539_(at);
			if (visibleFrom(p, point.m_82520_(0, .7, 0)) || !l.m_45756_(this, m_20191_().m_82383_(point.m_82546_(m_20182_())))) continue;
			// The mob is moved to the candidate first, because the path is computed from its
			// current position. If no path reaches the player, it is moved back.
			Path path; Vec3 old = m_20182_(); m_146884_(point); path = m_21573_().m_6570_(p, 1);
			if (path != null && path.m_77403_()) { m_6853_(true); m_20256_(Vec3.f_82478_); m_21573_().m_26536_(path, 1.0); lastChasePosition = point; return; }
			// Gives up after 6 candidates that passed every check but had no path.
			m_146884_(old); if (++paths >= 6) return;
		}
	}
	/**
	 * Visible means within about 75 degrees of the player's look direction (dot product at least
	 * 0.25) and with no block on the ray from their eyes.
	 */
	private boolean visibleFrom(ServerPlayer p, Vec3 at) { Vec3 delta = at.m_82546_(p.m_146892_()); return delta.m_82541_().m_82526_(p.m_20154_()) >= .25 && m_9236_().m_45547_(new ClipContext(p.m_146892_(), at, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p)).m_6662_() == HitResult.Type.MISS; }
	private void tryAmbush(ServerPlayer p) {
		ServerLevel l = p.m_284548_(); Vec3 f = p.m_20154_().m_82542_(1, 0, 1).m_82541_(); if (f.m_82556_() < .1) return; int paths = 0;
		// The cooldown is set before the search, so a failed search also waits 100 ticks.
		ambushDelay = 100;
		for (int d : new int[] {5, 7, 9}) for (int side : new int[] {-2, 2, -3, 3}) for (int dy : new int[] {0, -1, 1}) {
			// Candidates lie 5, 7 or 9 blocks ahead of the player, shifted sideways by 2 or 3
			// along the perpendicular (-z, x) of the look direction.
			BlockPos at = BlockPos.m_274446_(p.m_20182_().m_82549_(f.m_82490_(d)).m_82520_(-f.f_82481_ * side, dy, f.f_82479_ * side));
			if (!l.m_46805_(at) || !l.m_8055_(at.m_7495_()).m_60783_(l, at.m_7495_(), Direction.UP) || !l.m_6425_(at).m_76178_()) continue;
			Vec3 point = Vec3.m_82539_(at); AABB box = m_20191_().m_82383_(point.m_82546_(m_20182_())); if (!l.m_45756_(this, box)) continue;
			// A spot counts only if the rays to all four corners at height 0.8 are blocked.
			boolean hidden = true; for (double x : new double[] {-1.1, 1.1}) for (double z : new double[] {-1.1, 1.1}) { Vec3 check = point.m_82520_(x, .8, z); if (l.m_45547_(new ClipContext(p.m_146892_(), check, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p)).m_6662_() == HitResult.Type.MISS) hidden = false; }
			if (!hidden) continue;
			Vec3 old = m_20182_(); m_146884_(point); m_6853_(true);
			Path path = m_21573_().m_6570_(p, 1);
			if (path != null && path.m_77403_()) { m_21573_().m_26536_(path, 1.0); unseenTicks = 0; return; }
			m_146884_(old); if (++paths >= 6) return;
		}
	}
	/**
	 * Finds a spot and claims the scene. A claim is released on failure only if this call made it.
	 * The bed is then placed, the mob is hidden and floats over the spot, and the player is put to
	 * sleep at the head. Odd capture counts use stage 1 with the blanket line, even counts use
	 * stage 2 with the push line; for example, the second capture gives stage 2. A visitor in the
	 * nether goes straight to stage 6.
	 */
	public boolean beginCapture(ServerPlayer p) { if (visitor && BedScenes.underAttack(p) || stage() != 0 || !p.m_20148_().equals(owner) || p.m_20159_() || p.m_5803_() || !p.m_6084_() || DoorGrab.active(p.m_20148_())) return false; ServerLevel l = p.m_284548_(); BlockPos spot = findSpot(l, p.m_20183_(), p); if (spot == null) return false; boolean alreadyOwned = BedScenes.owns(p.m_20148_(), m_20148_()); if (!BedScenes.claim(p.m_20148_(), m_20148_())) return false; if (!place(l, spot)) { if (!alreadyOwned) BedScenes.release(p.m_20148_(), m_20148_()); return false; } placed = spot; m_21573_().m_26573_(); m_20256_(Vec3.f_82478_); m_6842_(true); m_20242_(true); m_146884_(Vec3.m_82539_(spot)); captures++; sceneTicks = 0; progress = 0; lastClick = -100; session = UUID.randomUUID(); f_19804_.m_135381_(STAGE, captures % 2 == 1 ? 1 : 2); recovered = true; p.m_6915_(); p.m_5802_(spot.m_121945_(bedState().m_61143_(BedBlock.f_54117_))); if (visitor && l.m_46472_().equals(Level.f_46429_)) { f_19804_.m_135381_(STAGE, 6); sync(p); say(p, "bed_blanket", SoundEvents.f_12642_); return true; } l.m_8878_(); sync(p); say(p, captures % 2 == 1 ? "bed_blanket" : "bed_push", SoundEvents.f_12642_); return true; }
	/**
	 * Searches square rings of radius 0 to 3 around the player, trying level, below and above for
	 * each ring, and keeps only cells exactly on the ring edge; radius 1 gives 8 cells. When a
	 * player is given, their eyes must also see the head cell.
	 */
	private BlockPos findSpot(ServerLevel l, BlockPos center, ServerPlayer p) { for (int radius = 0; radius <= 3; radius++) for (int dy : new int[] {0, -1, 1}) for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) { if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue; BlockPos foot = center.m_7918_(dx, dy, dz); if (canPlace(l, foot, p) && (p == null || l.m_45547_(new ClipContext(p.m_146892_(), Vec3.m_82512_(foot.m_121945_(bedState().m_61143_(BedBlock.f_54117_))).m_82520_(0, .25, 0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p)).m_6662_() == HitResult.Type.MISS)) return foot; } return null; }
	/**
	 * Both cells must be loaded, inside the world limits and border, and open to the player. Each
	 * cell needs an empty block, no fluid, an empty block above it, and no living entity other
	 * than the player. At least one half needs a sturdy floor.
	 */
	public boolean canPlace(ServerLevel l, BlockPos foot, ServerPlayer p) { BlockPos head = foot.m_121945_(bedState().m_61143_(BedBlock.f_54117_)); if (!l.m_46805_(foot) || !l.m_46805_(head) || !l.m_46739_(foot) || !l.m_46739_(head) || !l.m_6857_().m_61937_(foot) || !l.m_6857_().m_61937_(head)) return false; if (p != null && (!l.m_7966_(p, foot) || !l.m_7966_(p, head))) return false; for (BlockPos at : new BlockPos[] {foot, head}) { if (!l.m_46859_(at) || !l.m_6425_(at).m_76178_() || !l.m_46859_(at.m_7494_())) return false; if (!l.m_6249_(this, new AABB(at).m_82363_(0, 1, 0), e -> e instanceof LivingEntity && e != p && e.m_6084_()).isEmpty()) return false; } return l.m_8055_(foot.m_7495_()).m_60783_(l, foot.m_7495_(), Direction.UP) || l.m_8055_(head.m_7495_()).m_60783_(l, head.m_7495_(), Direction.UP); }
	/**
	 * If the head cannot be set, the foot is turned back into air so that no half bed remains.
	 */
	private boolean place(ServerLevel l, BlockPos foot) { BlockState state = bedState(); BlockPos head = foot.m_121945_(state.m_61143_(BedBlock.f_54117_)); if (!l.m_7731_(foot, state.m_61124_(BedBlock.f_49440_, BedPart.FOOT), 2)) return false; if (!l.m_7731_(head, state.m_61124_(BedBlock.f_49440_, BedPart.HEAD), 2)) { l.m_7731_(foot, Blocks.f_50016_.m_49966_(), 2); return false; } restore(l, foot, footData); restore(l, head, headData); cargo = false; placed = foot; l.m_46672_(foot, state.m_60734_()); l.m_46672_(head, state.m_60734_()); return true; }
	/**
	 * The saved tag gets the new position before loading, and an empty tag is not loaded. Each
	 * block entity is tagged with this mob's UUID, which ownsPlaced checks.
	 */
	private void restore(ServerLevel l, BlockPos pos, CompoundTag data) { BlockEntity be = l.m_7702_(pos); if (be == null) return; CompoundTag n = data.m_6426_(); n.m_128405_("x", pos.m_123341_()); n.m_128405_("y", pos.m_123342_()); n.m_128405_("z", pos.m_123343_()); if (!data.m_128456_()) be.m_142466_(n); be.getPersistentData().m_128362_("NyaMovingBed", m_20148_()); be.m_6596_(); }
	/**
	 * Fails if either half was broken, replaced or lost its UUID tag.
	 */
	private boolean ownsPlaced(ServerLevel l) { if (placed == null) return false; for (BlockPos pos : new BlockPos[] {placed, placed.m_121945_(bedState().m_61143_(BedBlock.f_54117_))}) { BlockEntity b = l.m_7702_(pos); if (l.m_8055_(pos).m_60734_() != bedState().m_60734_() || b == null || !b.getPersistentData().m_128403_("NyaMovingBed") || !b.getPersistentData().m_128342_("NyaMovingBed").equals(m_20148_())) return false; } return true; }
	private boolean takePlaced(ServerLevel l) { if (!ownsPlaced(l)) return false; BlockPos head = placed.m_121945_(bedState().m_61143_(BedBlock.f_54117_)); l.m_7731_(head, Blocks.f_50016_.m_49966_(), 2); l.m_7731_(placed, Blocks.f_50016_.m_49966_(), 2); l.m_46672_(head, Blocks.f_50016_); l.m_46672_(placed, Blocks.f_50016_); cargo = true; return true; }
	/**
	 * Counts only for the owner, with the current session token, during a scene while sleeping and
	 * within 4 blocks. Clicks less than 3 ticks apart are dropped.
	 */
	public void wakeClick(ServerPlayer p, UUID token) { if (!p.m_20148_().equals(owner) || !session.equals(token) || (stage() != 1 && stage() != 2 && stage() != 4) || !p.m_5803_() || m_20280_(p) > 16) return; long now = m_9236_().m_46467_(); if (now - lastClick < 3) return; lastClick = now; progress = BedRules.click(progress); sync(p); if (progress >= 1) finish(p, true); }
	/**
	 * Stage 6 is reported to the client as 2.
	 */
	private void sync(ServerPlayer p) { ModNetwork.bed(p, new ModNetwork.BedScene(m_19879_(), session, stage() == 6 ? 2 : stage(), sceneTicks, progress, placed == null ? m_20183_() : placed, bedState().m_61143_(BedBlock.f_54117_))); }
	private void endUi(ServerPlayer p) {
		if (p.m_5803_()) p.m_6145_(true, true);
		// Turns the player's view toward the bed head using yaw atan2(-dx, dz) and pitch from the
		// height against the horizontal distance. For example, a head straight toward +z gives yaw
		// 0.
		if (placed != null) { Vec3 target = Vec3.m_82512_(placed.m_121945_(bedState().m_61143_(BedBlock.f_54117_))).m_82520_(0, .15, 0); Vec3 delta = target.m_82546_(p.m_146892_()); p.f_8906_.m_9774_(p.m_20185_(), p.m_20186_(), p.m_20189_(), (float) Math.toDegrees(Math.atan2(-delta.f_82479_, delta.f_82481_)), (float) Math.toDegrees(Math.atan2(-delta.f_82480_, Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_)))); }
		ModNetwork.bed(p, new ModNetwork.BedScene(m_19879_(), session, 0, 0, 0, placed == null ? m_20183_() : placed, bedState().m_61143_(BedBlock.f_54117_)));
	}
	/**
	 * An escape pauses in stage 5 only if the bed is still this mob's and the visitor limit of 3
	 * captures is not reached. Any other result ends the scene as done and starts the return.
	 */
	private void finish(ServerPlayer p, boolean escaped) { endUi(p); if (escaped && (!visitor || captures < 3) && ownsPlaced(p.m_284548_())) { f_19804_.m_135381_(STAGE, 5); recoveryTicks = 0; progress = 0; if (!escapeLineSpoken) { escapeLineSpoken = true; say(p, "bed_escape", SoundEvents.f_12503_); } return; } ModNetwork.bedSignal(p, 2, 0); say(p, "bed_done", SoundEvents.f_12509_); f_19804_.m_135381_(STAGE, 3); returnHome(p.m_284548_()); }
	public void cancelScene(ServerPlayer p) { ModNetwork.bedSignal(p, 2, 0); endUi(p); f_19804_.m_135381_(STAGE, 3); returnHome(p.m_284548_()); }
	private void returnHome(ServerLevel l) {
		if (visitor) {
			// A visitor must hold its bed before leaving; if the bed cannot be lifted, the entity
			// is removed.
			if (!cargo && !takePlaced(l)) { BedScenes.release(owner, m_20148_()); m_146870_(); return; }
			// elapsed takes the value before the increment, so the first try comes at once and
			// later tries every 20 ticks, with the home chunks loaded.
			ServerLevel destination = l.m_7654_().m_129880_(homeDimension); int elapsed = returnTicks++;
			if (destination != null && home != null && elapsed % 20 == 0) { destination.m_46745_(home); destination.m_46745_(home.m_121945_(bedState().m_61143_(BedBlock.f_54117_))); if (canPlace(destination, home, null) && place(destination, home)) { BedScenes.release(owner, m_20148_()); m_146870_(); return; } }
			// After 300 ticks the bed is dropped as an item carrying the foot data.
			if (returnTicks >= 300) { ItemStack stack = new ItemStack(bedState().m_60734_()); if (!footData.m_128456_()) BlockItem.m_186338_(stack, BlockEntityType.f_58940_, footData); m_19983_(stack); cargo = false; BedScenes.release(owner, m_20148_()); m_146870_(); }
			return;
		}
		if (!cargo) {
			// A bed placed during a scene stays where it is, set unoccupied, unless this is a
			// demo. The owner then gets its head position and dimension stored as their bed home.
			if (demo) takePlaced(l); else if (ownsPlaced(l)) { for (BlockPos at : new BlockPos[] {placed, placed.m_121945_(bedState().m_61143_(BedBlock.f_54117_))}) l.m_7731_(at, l.m_8055_(at).m_61124_(BedBlock.f_49441_, false), 3); Player p = owner == null ? null : l.m_46003_(owner); if (p != null) { p.getPersistentData().m_128356_("NyaBedHome", placed.m_121945_(bedState().m_61143_(BedBlock.f_54117_)).m_121878_()); p.getPersistentData().m_128379_("NyaBedKnown", true); p.getPersistentData().m_128359_("NyaBedDimension", l.m_46472_().m_135782_().toString()); } }
			BedScenes.release(owner, m_20148_()); m_146870_(); return;
		}
		if (demo) { BedScenes.release(owner, m_20148_()); m_146870_(); return; }
		// The bed is set down at home once the mob is within 2 blocks (squared 4).
		m_6842_(false); m_20242_(false); returnTicks++; if (home != null && l.m_46805_(home) && canPlace(l, home, null) && m_20238_(Vec3.m_82539_(home)) < 4 && place(l, home)) { BedScenes.release(owner, m_20148_()); m_146870_(); return; }
		// Paths home every 20 ticks. From 100 ticks on, it tries any spot near itself every 20
		// ticks.
		if (returnTicks % 20 == 1 && home != null && l.m_46805_(home)) m_21573_().m_26519_(home.m_123341_() + .5, home.m_123342_(), home.m_123343_() + .5, 1.2); if (returnTicks >= 100 && returnTicks % 20 == 0) { BlockPos spot = findSpot(l, m_20183_(), null); if (spot != null && place(l, spot)) { BedScenes.release(owner, m_20148_()); m_146870_(); return; } }
		if (returnTicks >= 300) { ItemStack stack = new ItemStack(bedState().m_60734_()); if (!footData.m_128456_()) BlockItem.m_186338_(stack, BlockEntityType.f_58940_, footData); m_19983_(stack); cargo = false; BedScenes.release(owner, m_20148_()); m_146870_(); }
	}
	/**
	 * The guard tags use overworld time: 2 ticks for the blast and 200 for fire. The explosion has
	 * power 5 with no block interaction; afterwards the player's health is set to 1 and their
	 * motion is cleared and sent.
	 */
	public void netherBoom(ServerPlayer p) { if (!visitor || stage() != 6 || !p.m_20148_().equals(owner) || !m_9236_().m_46472_().equals(Level.f_46429_)) return; ServerLevel l = p.m_284548_(); endUi(p); if (!cargo) takePlaced(l); long now = l.m_7654_().m_129783_().m_46467_(); p.getPersistentData().m_128356_("NyaBedBlastGuard", now + 2); p.getPersistentData().m_128356_("NyaBedFireGuard", now + 200); p.m_20095_(); p.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 200, 0, false, true)); l.m_254849_(this, m_20185_(), m_20186_() + .5, m_20189_(), 5, Level.ExplosionInteraction.NONE); p.m_21153_(1); p.m_7911_(0); p.m_20095_(); p.m_20256_(Vec3.f_82478_); p.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(p)); Speech.privateVoice(p, m_20183_(), "bed", "bed_laugh4", 2); f_19804_.m_135381_(STAGE, 3); returnHome(l); }
	private void say(ServerPlayer p, String line, SoundEvent unused) {
		// Maps a caption key to a voice name. The question line picks one of two voices at random,
		// and unknown keys fall back to the default voice.
		String voice = switch (line) { case "bed_laugh1" -> "bed_laugh1"; case "bed_laugh2" -> "bed_laugh2"; case "bed_blanket" -> "bed_laugh3"; case "bed_push" -> "bed_laugh4"; case "bed_escape" -> "bed_escape"; case "bed_done" -> "bed_ok"; case "bed_question" -> f_19796_.m_188499_() ? "bed_question" : "bed_what"; case "bed_again" -> "bed_try"; case "bed_tease" -> "bed_yes"; default -> "bed_ara"; };
		speak(p, line, voice);
	}
	/**
	 * A bond may swap the caption to the joke line while the voice stays the same. The next idle
	 * line follows in 55 to 75 ticks.
	 */
	private void speak(ServerPlayer p, String line, String voice) { line.equals("bed_done"); chatter.heard(voice); if (Bonds.get(p.m_284548_()).bedJoke(p.m_20148_())) line = "bed_joke"; ModNetwork.say(p, m_20183_(), "subtitle.tsundereblocks." + line); Speech.privateVoice(p, m_20183_(), "bed", voice, 2.0f); voiceDelay = 55 + f_19796_.m_188503_(21); }
	@Override public void m_7380_(CompoundTag n) { super.m_7380_(n); if (owner != null) n.m_128362_("Owner", owner); if (home != null) n.m_128356_("Home", home.m_121878_()); if (placed != null) n.m_128356_("Placed", placed.m_121878_()); n.m_128365_("BedState", NbtUtils.m_129202_(bedState())); n.m_128365_("HeadData", headData); n.m_128365_("FootData", footData); n.m_128379_("Cargo", cargo); n.m_128379_("Demo", demo); n.m_128379_("Visitor", visitor); n.m_128359_("HomeDimension", homeDimension.m_135782_().toString()); n.m_128405_("Stage", stage()); n.m_128405_("Captures", captures); n.m_128405_("ChaseTicks", chaseTicks); n.m_128379_("EscapeLineSpoken", escapeLineSpoken); }
	/**
	 * The loaded bed state is used only if it is a bed. An unreadable home dimension falls back to
	 * the overworld. Clearing recovered makes the next tick run the reload check.
	 */
	@Override public void m_7378_(CompoundTag n) { super.m_7378_(n); owner = n.m_128403_("Owner") ? n.m_128342_("Owner") : null; home = n.m_128441_("Home") ? BlockPos.m_122022_(n.m_128454_("Home")) : null; placed = n.m_128441_("Placed") ? BlockPos.m_122022_(n.m_128454_("Placed")) : null; BlockState s = NbtUtils.m_247651_(m_9236_().m_246945_(Registries.f_256747_), n.m_128469_("BedState")); if (s.m_60734_() instanceof BedBlock) f_19804_.m_135381_(STATE, s); headData = n.m_128469_("HeadData"); footData = n.m_128469_("FootData"); cargo = n.m_128471_("Cargo"); demo = n.m_128471_("Demo"); visitor = n.m_128471_("Visitor"); ResourceLocation dim = ResourceLocation.m_135820_(n.m_128461_("HomeDimension")); homeDimension = dim == null ? Level.f_46428_ : ResourceKey.m_135785_(Registries.f_256858_, dim); f_19804_.m_135381_(STAGE, n.m_128451_("Stage")); captures = n.m_128451_("Captures"); chaseTicks = n.m_128451_("ChaseTicks"); escapeLineSpoken = n.m_128471_("EscapeLineSpoken"); recovered = false; }
}
