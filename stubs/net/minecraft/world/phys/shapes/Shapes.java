// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

public class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of()), BLOCK = m_83064_(new AABB(0, 0, 0, 1, 1, 1));
    public static VoxelShape m_83064_(AABB box) { return new VoxelShape(List.of(box)); }
}
