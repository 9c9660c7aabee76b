// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** A ray from one point to another and which shapes stop it. */
public class ClipContext {
    public enum Block { COLLIDER, OUTLINE, VISUAL }
    public enum Fluid { NONE, SOURCE_ONLY, ANY }
    public final Vec3 from, to;
    public final Block block;
    public final Fluid fluid;
    public final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from; this.to = to; this.block = block; this.fluid = fluid; this.entity = entity;
    }

    /** The boxes (block units) of a state that stop this ray. */
    public List<double[]> boxes(BlockState s) {
        List<double[]> b = block == Block.COLLIDER ? s.m_60734_().collisionBoxes(s) : s.boxes();
        // Fluids stop the ray as full cubes here, SOURCE_ONLY included; the game uses the fluid's
        // own shape.
        return b.isEmpty() && fluid != Fluid.NONE && !s.m_60819_().m_76178_() ? List.of(net.minecraft.world.level.block.Block.CUBE) : b;
    }
}
