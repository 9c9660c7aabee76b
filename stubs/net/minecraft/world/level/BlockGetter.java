// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockState m_8055_(BlockPos pos);
    BlockEntity m_7702_(BlockPos pos);
    default FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    /** Walks the blocks the ray crosses in order and returns the first box face it enters. */
    default BlockHitResult m_45547_(ClipContext c) {
        double[] o = {c.from.f_82479_, c.from.f_82480_, c.from.f_82481_};
        double[] d = {c.to.f_82479_ - o[0], c.to.f_82480_ - o[1], c.to.f_82481_ - o[2]};
        int[] cell = new int[3], step = new int[3];
        double[] tMax = new double[3], tDelta = new double[3];
        for (int a = 0; a < 3; a++) {
            cell[a] = (int) Math.floor(o[a]);
            step[a] = d[a] > 0 ? 1 : d[a] < 0 ? -1 : 0;
            tDelta[a] = step[a] == 0 ? Double.MAX_VALUE : Math.abs(1 / d[a]);
            tMax[a] = step[a] == 0 ? Double.MAX_VALUE : (step[a] > 0 ? cell[a] + 1 - o[a] : o[a] - cell[a]) * tDelta[a];
        }
        // A ray that crosses more than 100000 cells stops here and is reported as a miss; the
        // game's own block traversal has no such cap.
        for (int i = 0; i < 100000; i++) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            // Fluids stop the ray only where a block has no boxes of its own, and then as a full
            // cube whatever the Fluid mode; the game clips against the fluid's own shape and, for
            // SOURCE_ONLY, only source blocks.
            BlockHitResult hit = clipBlock(c, pos, m_8055_(pos), o, d);
            if (hit != null) return hit;
            int a = tMax[0] < tMax[1] ? (tMax[0] < tMax[2] ? 0 : 2) : (tMax[1] < tMax[2] ? 1 : 2);
            if (tMax[a] > 1) break;
            cell[a] += step[a];
            tMax[a] += tDelta[a];
        }
        Vec3 dir = c.to.m_82546_(c.from);
        return BlockHitResult.m_82426_(c.to, Direction.m_122372_((float) dir.f_82479_, (float) dir.f_82480_, (float) dir.f_82481_), BlockPos.m_274446_(c.to));
    }

    private static BlockHitResult clipBlock(ClipContext c, BlockPos pos, BlockState s, double[] o, double[] d) {
        double best = Double.MAX_VALUE;
        int bestAxis = -1;
        for (double[] b : c.boxes(s)) {
            double enter = 0, exit = 1;
            int axis = -1;
            for (int a = 0; a < 3 && enter <= exit; a++) {
                int base = a == 0 ? pos.m_123341_() : a == 1 ? pos.m_123342_() : pos.m_123343_();
                double lo = b[a] + base, hi = b[a + 3] + base;
                if (d[a] == 0) { if (o[a] < lo || o[a] > hi) exit = -1; continue; }
                double t0 = (lo - o[a]) / d[a], t1 = (hi - o[a]) / d[a];
                if (t0 > t1) { double t = t0; t0 = t1; t1 = t; }
                if (t0 > enter) { enter = t0; axis = a; }
                exit = Math.min(exit, t1);
            }
            if (enter <= exit && exit >= 0 && enter < best) { best = enter; bestAxis = axis; }
        }
        if (best == Double.MAX_VALUE) return null;
        Vec3 at = new Vec3(o[0] + d[0] * best, o[1] + d[1] * best, o[2] + d[2] * best);
        if (bestAxis < 0) return new BlockHitResult(at, Direction.m_122372_((float) -d[0], (float) -d[1], (float) -d[2]), pos, true);
        Direction face = Direction.m_122372_(bestAxis == 0 ? (float) -Math.signum(d[0]) : 0, bestAxis == 1 ? (float) -Math.signum(d[1]) : 0, bestAxis == 2 ? (float) -Math.signum(d[2]) : 0);
        return new BlockHitResult(at, face, pos, false);
    }
}
