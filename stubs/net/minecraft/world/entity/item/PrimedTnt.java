// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Falls like a block; its fuse counts down each tick and at 0 it explodes through the level. */
public class PrimedTnt extends Entity {
    private int fuse = 80;
    private LivingEntity owner;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) { super(type, level); }

    public PrimedTnt(Level level, double x, double y, double z, LivingEntity owner) {
        this(EntityType.f_20515_, level);
        m_6034_(x, y, z);
        double a = f_19796_.m_188500_() * Math.PI * 2;
        m_20334_(-Math.sin(a) * 0.02, 0.2, -Math.cos(a) * 0.02);
        this.owner = owner;
    }

    @Override protected void m_8097_() {}
    @Override public boolean m_6087_() { return !m_213877_(); }

    public int m_32100_() { return fuse; }
    public void m_32085_(int fuse) { this.fuse = fuse; }
    public LivingEntity m_19749_() { return owner; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0, -0.04, 0));
        hostMove(m_20184_());
        Vec3 d = m_20184_().m_82490_(0.98);
        m_20256_(m_20096_() ? new Vec3(d.f_82479_ * 0.7, d.f_82480_ * -0.5, d.f_82481_ * 0.7) : d);
        // Unlike the game, no smoke particles are spawned on the client while the fuse burns.
        if (--fuse <= 0) {
            m_146870_();
            if (!m_9236_().f_46443_) m_32103_();
        }
    }

    protected void m_32103_() {
        m_9236_().m_254849_(this, m_20185_(), m_20186_() + m_20206_() * 0.0625, m_20189_(), 4.0F, Level.ExplosionInteraction.TNT);
    }

    @Override
    protected void m_7380_(CompoundTag tag) { tag.m_128376_("Fuse", (short) fuse); }
    @Override
    protected void m_7378_(CompoundTag tag) { fuse = tag.m_128448_("Fuse"); }
}
