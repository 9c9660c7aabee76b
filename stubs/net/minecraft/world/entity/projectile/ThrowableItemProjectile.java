// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A thrown item: flies by its motion with drag and gravity and reports block and entity hits. */
public abstract class ThrowableItemProjectile extends Entity implements ItemSupplier {
    private ItemStack item = ItemStack.f_41583_;
    private Entity owner;
    private UUID ownerId;
    private boolean leftOwner;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) { super(type, level); }

    /**
     * No synced data is defined, so the item stack lives only in a plain field; the game keeps it
     * in synced entity data so that clients can see it.
     */
    @Override protected void m_8097_() {}
    protected abstract Item m_7881_();
    protected float m_7139_() { return 0.03F; }

    public void m_37446_(ItemStack stack) { item = stack.m_41777_(); }
    @Override public ItemStack m_7846_() { return item.m_41619_() ? new ItemStack(m_7881_()) : item; }

    public void m_5602_(Entity owner) { this.owner = owner; ownerId = owner == null ? null : owner.m_20148_(); }
    public Entity m_19749_() {
        if ((owner == null || owner.m_213877_()) && ownerId != null && m_9236_() instanceof ServerLevel sl) owner = sl.m_8791_(ownerId);
        return owner;
    }

    /** Aims along (x, y, z) at the given speed, spread by inaccuracy. */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        double len = Math.sqrt(x * x + y * y + z * z), s = 0.0075 * inaccuracy;
        Vec3 v = new Vec3(x / len + f_19796_.m_188583_() * s, y / len + f_19796_.m_188583_() * s, z / len + f_19796_.m_188583_() * s).m_82490_(velocity);
        m_20256_(v);
        m_146922_((float) Math.toDegrees(Math.atan2(v.f_82479_, v.f_82481_)));
        m_146926_((float) Math.toDegrees(Math.atan2(v.f_82480_, Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_))));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Entity own = m_19749_();
        if (!leftOwner) leftOwner = own == null || !own.m_20191_().m_82400_(1.0).m_82381_(m_20191_());
        Vec3 from = m_20182_(), motion = m_20184_(), to = from.m_82549_(motion);
        HitResult hit = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) to = hit.m_82450_();
        EntityHitResult entityHit = findHitEntity(from, to, motion);
        if (entityHit != null) hit = entityHit;
        // Hits go straight to m_6532_ with no ProjectileImpactEvent posted; Forge posts that event
        // first and lets listeners cancel the impact.
        if (hit.m_6662_() != HitResult.Type.MISS) m_6532_(hit);
        if (m_213877_()) return;
        m_146884_(from.m_82549_(motion));
        double drag = m_20069_() ? 0.8 : 0.99;
        m_20256_(motion.m_82490_(drag).m_82520_(0, m_20068_() ? 0 : -m_7139_(), 0));
    }

    private EntityHitResult findHitEntity(Vec3 from, Vec3 to, Vec3 motion) {
        EntityHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        AABB sweep = m_20191_().m_82363_(motion.f_82479_, motion.f_82480_, motion.f_82481_).m_82400_(1.0);
        for (Entity e : m_9236_().m_6249_(this, sweep, e -> e.m_6087_() && !e.m_5833_() && (leftOwner || e != owner))) {
            var at = e.m_20191_().m_82400_(0.3).m_82371_(from, to);
            if (at.isPresent() && from.m_82557_(at.get()) < bestDist) { bestDist = from.m_82557_(at.get()); best = new EntityHitResult(e, at.get()); }
        }
        return best;
    }

    protected void m_6532_(HitResult hit) {
        if (hit.m_6662_() == HitResult.Type.ENTITY) m_5790_((EntityHitResult) hit);
        else if (hit.m_6662_() == HitResult.Type.BLOCK) m_8060_((BlockHitResult) hit);
    }
    protected void m_5790_(EntityHitResult hit) {}
    protected void m_8060_(BlockHitResult hit) {}

    @Override
    public void m_7380_(CompoundTag tag) {
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
        if (ownerId != null) tag.m_128362_("Owner", ownerId);
        tag.m_128379_("LeftOwner", leftOwner);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        item = ItemStack.m_41712_(tag.m_128469_("Item"));
        ownerId = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        owner = null;
        leftOwner = tag.m_128471_("LeftOwner");
    }
}
