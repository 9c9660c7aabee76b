// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;

/** Nodes from start to end and whether the end reaches the target. */
public class Path {
    private final List<Node> nodes;
    private final boolean reached;

    public Path(List<BlockPos> route, BlockPos target, boolean reached) {
        this.nodes = route.stream().map(b -> new Node(b.m_123341_(), b.m_123342_(), b.m_123343_())).toList(); this.reached = reached;
    }

    public Node m_77395_() { return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1); }
    public boolean m_77403_() { return reached; }
}
