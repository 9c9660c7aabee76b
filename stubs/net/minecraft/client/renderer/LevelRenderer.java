// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

public class LevelRenderer {
    private final List<int[]> dirty = new ArrayList<>();

    /** Marks the blocks of a box to be drawn again. */
    public void m_109494_(int x0, int y0, int z0, int x1, int y1, int z1) { dirty.add(new int[] {x0, y0, z0, x1, y1, z1}); }

    /**
     * The stand-in has no light engine: sky light is 15 where only air lies above the position (looked up to
     * 64 blocks), else 0; block light is 0.
     */
    public static int m_109541_(BlockAndTintGetter level, BlockPos pos) {
        BlockPos at = pos;
        for (int i = 0; i < 64; i++) {
            at = at.m_7494_();
            if (!level.m_8055_(at).m_60795_()) return LightTexture.m_109885_(0, 0);
        }
        return LightTexture.m_109885_(0, 15);
    }
}
