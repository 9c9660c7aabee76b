// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** A square border around a centre. */
public class WorldBorder {
    public double centerX, centerZ, size = 59999968;

    public boolean m_61937_(BlockPos p) {
        return p.m_123341_() + 1 > centerX - size / 2 && p.m_123341_() < centerX + size / 2 && p.m_123343_() + 1 > centerZ - size / 2 && p.m_123343_() < centerZ + size / 2;
    }
}
