// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;

/**
 * Finds a walkable route of block cells (A*, bounded) and walks the mob along it through its
 * move control; a route that cannot reach the target ends at the closest cell found.
 */
public abstract class PathNavigation {
    private static final int MAX_NODES = 512;
    protected final Mob f_26494_;
    protected final Level f_26495_;
    private Path path;
    private List<BlockPos> nodes;
    private int index, ticksOnNode;
    private double speed;
    private boolean canFloat;
    protected boolean canOpenDoors;

    protected PathNavigation(Mob mob, Level level) { f_26494_ = mob; f_26495_ = level; }

    public void m_7008_(boolean v) { canFloat = v; }
    public boolean m_26571_() { return path == null || index >= nodes.size(); }
    public void m_26573_() { path = null; nodes = null; }
    /** The cell the mob is walking to now, or null when done. */
    public BlockPos nextNode() { return m_26571_() ? null : nodes.get(index); }

    public Path m_6570_(Entity e, int reach) { return m_7864_(e.m_20183_(), reach); }
    public Path m_7864_(BlockPos target, int reach) { return findPath(target, reach); }

    public boolean m_5624_(Entity e, double speed) { return m_26536_(m_6570_(e, 1), speed); }
    public boolean m_26519_(double x, double y, double z, double speed) { return m_26536_(m_7864_(BlockPos.m_274561_(x, y, z), 1), speed); }

    public boolean m_26536_(Path p, double speed) {
        List<BlockPos> route = p == null ? null : p.route;
        if (route == null || route.isEmpty()) { m_26573_(); return false; }
        path = p; nodes = route; this.speed = speed; ticksOnNode = 0;
        index = route.size() > 1 ? 1 : 0;
        return true;
    }

    /** Each tick: advance past reached cells, give up after 100 ticks on one cell, else steer to the next. */
    public void m_7638_() {
        if (m_26571_()) return;
        BlockPos n = nodes.get(index);
        double dx = n.m_123341_() + 0.5 - f_26494_.m_20185_(), dz = n.m_123343_() + 0.5 - f_26494_.m_20189_();
        // A cell counts as reached within a fixed squared horizontal distance of 0.2 (about 0.45
        // blocks) from its centre; the game derives that threshold from the mob's width instead.
        if (dx * dx + dz * dz < 0.2 && Math.abs(f_26494_.m_20186_() - n.m_123342_()) < 1.0) {
            index++; ticksOnNode = 0;
            if (m_26571_()) return;
            n = nodes.get(index);
        } else if (++ticksOnNode > 100) { m_26573_(); return; }
        f_26494_.m_21566_().m_6849_(n.m_123341_() + 0.5, n.m_123342_(), n.m_123343_() + 0.5, speed);
    }

    private record Node(int x, int y, int z, double g, double f, Node parent) {
        long key() { return new BlockPos(x, y, z).m_121878_(); }
    }

    private Path findPath(BlockPos target, int reach) {
        BlockPos start = f_26494_.m_20183_();
        int tx = target.m_123341_(), ty = target.m_123342_(), tz = target.m_123343_();
        Map<Long, Boolean> standCache = new HashMap<>();
        Map<Long, Double> best = new HashMap<>();
        PriorityQueue<Node> open = new PriorityQueue<>((a, b) -> Double.compare(a.f, b.f));
        Node first = new Node(start.m_123341_(), start.m_123342_(), start.m_123343_(), 0, 0, null), closest = first, end = null;
        open.add(first);
        best.put(first.key(), 0.0);
        double closestDist = Double.MAX_VALUE;
        // The search stops after a fixed 512 polled nodes, whereas the game scales its node limit
        // with the mob's follow range attribute.
        for (int visited = 0; !open.isEmpty() && visited < MAX_NODES; visited++) {
            Node n = open.poll();
            double d = dist(n.x, n.y, n.z, tx, ty, tz);
            if (d < closestDist) { closestDist = d; closest = n; }
            if (d <= Math.max(reach, 0.5) * Math.max(reach, 0.5)) { end = n; break; }
            // Only the four straight neighbours are tried; the game's walk evaluator also steps
            // diagonally.
            for (int[] dir : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                int nx = n.x + dir[0], nz = n.z + dir[1];
                for (int dy : new int[] {0, 1, -1, -2, -3}) {
                    int ny = n.y + dy;
                    if (dy > 0 && (dy > Math.max(1, f_26494_.m_274421_()) || !free(n.x, ny, n.z))) continue;
                    if (dy < 0 && !free(nx, n.y, nz)) break;
                    if (!standCache.computeIfAbsent(new BlockPos(nx, ny, nz).m_121878_(), k -> standable(nx, ny, nz))) continue;
                    double g = n.g + 1 + Math.abs(dy) * 0.5;
                    Node m = new Node(nx, ny, nz, g, g + Math.sqrt(dist(nx, ny, nz, tx, ty, tz)), n);
                    if (best.getOrDefault(m.key(), Double.MAX_VALUE) > g) { best.put(m.key(), g); open.add(m); }
                    break;
                }
            }
        }
        boolean reached = end != null;
        List<BlockPos> route = new ArrayList<>();
        for (Node n = reached ? end : closest; n != null; n = n.parent) route.add(new BlockPos(n.x, n.y, n.z));
        Collections.reverse(route);
        return new Path(route, reached);
    }

    private static double dist(int x, int y, int z, int tx, int ty, int tz) {
        double dx = x - tx, dy = y - ty, dz = z - tz;
        return dx * dx + dy * dy + dz * dz;
    }

    private AABB box(int x, double y, int z, double h) {
        double w = Math.min(f_26494_.m_20205_(), 0.98) / 2;
        return new AABB(x + 0.5 - w, y, z + 0.5 - w, x + 0.5 + w, y + h, z + 0.5 + w);
    }

    private boolean door(int x, int y, int z) { return canOpenDoors && f_26495_.m_8055_(new BlockPos(x, y, z)).m_60734_() instanceof DoorBlock; }
    private boolean free(int x, int y, int z) { return door(x, y, z) || f_26495_.m_45756_(f_26494_, box(x, y, z, f_26494_.m_20206_())); }
    private boolean standable(int x, int y, int z) {
        if (!free(x, y, z)) return false;
        if (canFloat && f_26495_.m_6425_(new BlockPos(x, y, z)).m_205070_(FluidTags.f_13131_)) return true;
        return !f_26495_.m_45756_(f_26494_, box(x, y - 0.5, z, 0.5));
    }
}
