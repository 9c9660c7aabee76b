// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * Position, motion, rotation, a box from the type's size, collisions through the level's
 * noCollision, fire, removal, persistent data and save/load.
 */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    private Level level;
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot, yHeadRot;
    public float f_19859_, f_19860_;
    private AABB bb;
    private boolean onGround, noGravity, invisible, invulnerable, sprinting, shiftKeyDown;
    public boolean f_19862_, f_19864_;
    public float f_19789_;
    public int f_19797_;
    private int remainingFireTicks;
    private float maxUpStep;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        f_19804_ = new SynchedEntityData(this);
        m_8097_();
        m_6034_(0, 0, 0);
    }

    protected abstract void m_8097_();
    protected abstract void m_7378_(CompoundTag tag);
    protected abstract void m_7380_(CompoundTag tag);
    public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID id) { uuid = id; }
    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    protected void m_284535_(Level level) { this.level = level; }
    public RandomSource m_217043_() { return f_19796_; }
    public DamageSources m_269291_() { return level.m_269111_(); }

    // ---- size and position
    public float m_20205_() { return type == null ? 0.6F : type.m_20678_(); }
    public float m_20206_() { return type == null ? 1.8F : type.m_20679_(); }
    public float m_20192_() { return type == EntityType.f_20532_ ? 1.62F : m_20206_() * 0.85F; }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double m_20188_() { return y + m_20192_(); }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public AABB m_20191_() { return bb; }

    private AABB boxAt(double px, double py, double pz) {
        double w = m_20205_() / 2.0;
        return new AABB(px - w, py, pz - w, px + w, py + m_20206_(), pz + w);
    }

    public void m_6034_(double px, double py, double pz) { x = px; y = py; z = pz; bb = boxAt(px, py, pz); }
    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public void m_7678_(double px, double py, double pz, float yaw, float pitch) {
        m_6034_(px, py, pz); m_146922_(yaw); m_146926_(pitch); f_19859_ = yRot; f_19860_ = xRot;
    }
    public void m_6021_(double px, double py, double pz) { m_7678_(px, py, pz, yRot, xRot); }

    public double m_20238_(Vec3 v) { double dx = x - v.f_82479_, dy = y - v.f_82480_, dz = z - v.f_82481_; return dx * dx + dy * dy + dz * dz; }
    public double m_20280_(Entity e) { return m_20238_(e.m_20182_()); }

    // ---- rotation
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float v) { if (Float.isFinite(v)) yRot = v; }
    public void m_146926_(float v) { if (Float.isFinite(v)) xRot = v; }
    public float m_6080_() { return yHeadRot; }
    public void m_5616_(float v) { yHeadRot = v; }
    public Vec3 m_20154_() {
        double p = Math.toRadians(xRot), w = Math.toRadians(-yRot);
        return new Vec3(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    /** Ray from the eyes along the look, to the first block hit. */
    public HitResult m_19907_(double distance, float partialTicks, boolean fluids) {
        Vec3 eye = m_146892_();
        // partialTicks and the fluids flag are ignored here. The ray starts at the current eye
        // position and passes through fluids. The game interpolates by partialTicks and stops at
        // fluids when the flag is true.
        return level.m_45547_(new ClipContext(eye, eye.m_82549_(m_20154_().m_82490_(distance)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
    }

    // ---- motion
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 v) { deltaMovement = v; }
    public void m_20334_(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }
    public void m_5997_(double dx, double dy, double dz) { deltaMovement = deltaMovement.m_82520_(dx, dy, dz); }
    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean v) { onGround = v; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean v) { noGravity = v; }
    public float m_274421_() { return maxUpStep; }
    public void m_274367_(float v) { maxUpStep = v; }

    /** Moves by the given offset, stopped by the level's blocks, stepping up to maxUpStep. */
    protected void hostMove(Vec3 m) {
        if (m.f_82479_ == 0 && m.f_82480_ == 0 && m.f_82481_ == 0) return;
        AABB box = bb;
        double dy = clip(box, 1, m.f_82480_); box = shift(box, 1, dy);
        double dx = clip(box, 0, m.f_82479_); box = shift(box, 0, dx);
        double dz = clip(box, 2, m.f_82481_); box = shift(box, 2, dz);
        boolean landed = m.f_82480_ < 0 && dy != m.f_82480_, stepped = false;
        if ((dx != m.f_82479_ || dz != m.f_82481_) && maxUpStep > 0 && (onGround || landed)) {
            double up = clip(bb, 1, maxUpStep);
            AABB b = shift(bb, 1, up);
            double sx = clip(b, 0, m.f_82479_); b = shift(b, 0, sx);
            double sz = clip(b, 2, m.f_82481_); b = shift(b, 2, sz);
            double down = clip(b, 1, -up);
            if (sx * sx + sz * sz > dx * dx + dz * dz + 1.0E-7) { dx = sx; dz = sz; dy = up + down; stepped = true; }
        }
        m_6034_(x + dx, y + dy, z + dz);
        f_19862_ = dx != m.f_82479_ || dz != m.f_82481_;
        onGround = landed || stepped;
        if (dx != m.f_82479_) deltaMovement = new Vec3(0, deltaMovement.f_82480_, deltaMovement.f_82481_);
        if (dz != m.f_82481_) deltaMovement = new Vec3(deltaMovement.f_82479_, deltaMovement.f_82480_, 0);
        if (landed || m.f_82480_ > 0 && dy != m.f_82480_) deltaMovement = new Vec3(deltaMovement.f_82479_, 0, deltaMovement.f_82481_);
        if (onGround) {
            if (f_19789_ > 0) m_142535_(f_19789_, 1.0F, m_269291_().m_268989_());
            f_19789_ = 0;
        } else if (dy < 0) f_19789_ -= (float) dy;
    }

    private static AABB shift(AABB b, int axis, double d) { return d == 0 ? b : b.m_82383_(new Vec3(axis == 0 ? d : 0, axis == 1 ? d : 0, axis == 2 ? d : 0)); }

    /** The largest part of d along the axis that leaves the box free of collisions. */
    private double clip(AABB box, int axis, double d) {
        // Ten halvings bring the stop only to within d/1024 of the obstacle, and gaps under 1.0E-4
        // become zero. The game computes the exact offset against block collision shapes.
        if (d == 0 || level.m_45756_(this, shift(box, axis, d))) return d;
        double lo = 0, hi = d;
        for (int i = 0; i < 10; i++) { double mid = (lo + hi) / 2; if (level.m_45756_(this, shift(box, axis, mid))) lo = mid; else hi = mid; }
        return Math.abs(lo) < 1.0E-4 ? 0 : lo;
    }

    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }

    // ---- ticking
    public void m_8119_() { m_6075_(); }

    public void m_6075_() {
        f_19859_ = yRot; f_19860_ = xRot;
        f_19797_++;
        if (level == null || level.f_46443_) return;
        if (m_20069_()) { m_20095_(); f_19789_ = 0; }
        if (m_20077_() && !m_5825_()) { m_20254_(15); m_6469_(m_269291_().m_269233_(), 4.0F); }
        else if (level.m_8055_(m_20183_()).m_204336_(BlockTags.f_13076_) && !m_5825_()) {
            m_20254_(8);
            m_6469_(m_269291_().m_269387_(), 1.0F);
        }
        if (remainingFireTicks > 0) {
            if (m_5825_()) remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            else { if (remainingFireTicks % 20 == 0) m_6469_(m_269291_().m_269549_(), 1.0F); remainingFireTicks--; }
        }
    }

    // ---- fluids and fire
    private boolean fluidAt(BlockPos pos, TagKey<Fluid> tag) { return level != null && level.m_6425_(pos).m_205070_(tag); }
    /**
     * Only the fluid at the feet block is tested. The game tracks water and lava from every fluid
     * block the box touches.
     */
    public boolean m_20069_() { return fluidAt(m_20183_(), FluidTags.f_13131_); }
    public boolean m_20072_() { return m_20069_(); }
    public boolean m_20077_() { return fluidAt(m_20183_(), FluidTags.f_13132_); }
    public boolean m_204029_(TagKey<Fluid> tag) { return fluidAt(BlockPos.m_274561_(x, m_20188_(), z), tag); }
    public boolean m_5825_() { return type != null && type.m_20672_(); }
    public void m_20254_(int seconds) { remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); }
    public void m_20095_() { remainingFireTicks = 0; }
    public boolean m_6060_() { return remainingFireTicks > 0 && !m_5825_(); }

    // ---- flags
    public boolean m_20145_() { return invisible; }
    public void m_6842_(boolean v) { invisible = v; }
    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean v) { invulnerable = v; }
    public boolean m_20142_() { return sprinting; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean v) { shiftKeyDown = v; }
    public boolean m_5833_() { return false; }
    public boolean m_20159_() { return false; }
    public boolean m_6087_() { return false; }
    public boolean m_6094_() { return false; }
    public boolean m_7307_(Entity other) { return false; }
    public boolean m_6084_() { return !m_213877_(); }
    public boolean m_6072_() { return true; }

    // ---- interaction and damage
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /**
     * The source is ignored here. The game's check also lets bypass-invulnerability damage and
     * creative players through, and refuses fire damage for fire-immune types.
     */
    protected boolean m_6673_(DamageSource source) { return m_213877_() || invulnerable; }

    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        f_19864_ = true;
        return false;
    }

    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_() || level.f_46443_) return null;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        item.m_32010_(10);
        return level.m_7967_(item) ? item : null;
    }

    // ---- removal
    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);
        private final boolean destroy, save;
        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }
        public boolean m_146965_() { return destroy; }
        public boolean m_146966_() { return save; }
    }

    public void m_142687_(RemovalReason reason) { if (removalReason == null) removalReason = reason; }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public boolean m_213877_() { return removalReason != null; }

    // ---- saving
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public CompoundTag m_20240_(CompoundTag tag) {
        // Position, motion and rotation are written as separate keys such as PosX and Yaw. The
        // game writes Pos, Motion and Rotation lists and saves more fields, such as Air and
        // passengers, so tags from one do not load in the other.
        tag.m_128347_("PosX", x); tag.m_128347_("PosY", y); tag.m_128347_("PosZ", z);
        tag.m_128347_("MotionX", deltaMovement.f_82479_); tag.m_128347_("MotionY", deltaMovement.f_82480_); tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128350_("Yaw", yRot); tag.m_128350_("Pitch", xRot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128362_("UUID", uuid);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    /** Saves with the type id, so {@link EntityType#m_20642_} can make the entity again. */
    public boolean m_20223_(CompoundTag tag) {
        if (m_213877_() && !removalReason.m_146966_() || type == null) return false;
        tag.m_128359_("id", type.toString());
        m_20240_(tag);
        return true;
    }

    public void m_20258_(CompoundTag tag) {
        m_6034_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"));
        deltaMovement = new Vec3(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        m_146922_(tag.m_128457_("Yaw")); m_146926_(tag.m_128457_("Pitch"));
        f_19859_ = yRot; f_19860_ = xRot;
        f_19789_ = tag.m_128457_("FallDistance");
        remainingFireTicks = tag.m_128451_("Fire");
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        noGravity = tag.m_128471_("NoGravity");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData").m_6426_();
        m_7378_(tag);
    }

    @Override public String toString() { return getClass().getSimpleName() + "[" + type + " #" + id + " at " + String.format("%.2f, %.2f, %.2f", x, y, z) + "]"; }
}
