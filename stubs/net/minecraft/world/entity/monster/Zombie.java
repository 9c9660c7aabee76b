// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A monster for the mod's checks: it targets the nearest survival player within 16 blocks and walks to it. */
public class Zombie extends PathfinderMob implements Enemy {
    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }

    /**
     * No AI goals here, unlike the game's Zombie.
     */
    @Override public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_ || f_19797_ % 10 != 0) return;
        m_6710_(m_9236_().m_45924_(m_20185_(), m_20186_(), m_20189_(), 16, true));
        if (m_5448_() != null) m_21573_().m_5624_(m_5448_(), 1.0);
    }
}
