// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;

/** Cells from start to end and whether the end reaches the target. */
public class Path {
    /** Host plumbing: the cells the navigation walks along. */
    public final List<BlockPos> route;
    private final boolean reached;

    public Path(List<BlockPos> route, boolean reached) { this.route = List.copyOf(route); this.reached = reached; }

    public Node m_77395_() { if (route.isEmpty()) return null; BlockPos b = route.get(route.size() - 1); return new Node(b.m_123341_(), b.m_123342_(), b.m_123343_()); }
    public boolean m_77403_() { return reached; }
}
