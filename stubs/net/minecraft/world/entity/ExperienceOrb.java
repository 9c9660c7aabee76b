// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** An orb holding some experience; falls, slides and disappears after 6000 ticks. */
public class ExperienceOrb extends Entity {
    private static final int[] SIZES = {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3, 1};
    private int value, age;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) { super(type, level); }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.f_20570_, level);
        m_6034_(x, y, z);
        m_146922_((float) (f_19796_.m_188500_() * 360.0));
        m_20334_((f_19796_.m_188500_() * 0.2 - 0.1) * 2.0, f_19796_.m_188500_() * 0.2 * 2.0, (f_19796_.m_188500_() * 0.2 - 0.1) * 2.0);
        this.value = value;
    }

    /** Splits the amount into orbs of the usual sizes and adds them to the level. */
    public static void m_147082_(ServerLevel level, Vec3 pos, int amount) {
        while (amount > 0) {
            int v = 1;
            for (int s : SIZES) if (amount >= s) { v = s; break; }
            amount -= v;
            level.m_7967_(new ExperienceOrb(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, v));
        }
    }


    @Override protected void m_8097_() {}

    /**
     * Unlike the game's orb, this one never drifts toward a player, is never picked up and never
     * merges with nearby orbs.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0, -0.03, 0));
        hostMove(m_20184_());
        double f = m_20096_() ? 0.588 : 0.98;
        Vec3 d = m_20184_();
        m_20334_(d.f_82479_ * f, d.f_82480_ * 0.98, d.f_82481_ * f);
        if (++age >= 6000) m_146870_();
    }

    @Override
    public void m_7380_(CompoundTag tag) { tag.m_128376_("Age", (short) age); tag.m_128405_("Value", value); }
    @Override
    public void m_7378_(CompoundTag tag) { age = tag.m_128448_("Age"); value = tag.m_128451_("Value"); }
}
