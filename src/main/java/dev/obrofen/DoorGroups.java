/*
 * Resolves a door block into a Group holding one leaf or a matched pair of leaves, and computes
 * points on it. resolve moves to the lower half, asks candidate for a matching side neighbour,
 * keeps it only when that neighbour picks this door back, and orders the pair so the same root
 * comes out whichever leaf was given. leafCenter and faceCenter read the current block shapes, so
 * their results follow the leaves as they open and close.
 */
package dev.obrofen;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Canonical vanilla two-leaf geometry. */
public final class DoorGroups {
    public record Group(BlockPos root, BlockPos other, Direction facing, net.minecraft.world.level.block.Block block) {
        public List<BlockPos> parts() { return other == null ? List.of(root) : List.of(root, other); }
        /**
         * For a pair, the midpoint of the two block centres; for a single leaf, its own block
         * centre.
         */
        public Vec3 center() { return other == null ? Vec3.m_82512_(root) : Vec3.m_82512_(root).m_82549_(Vec3.m_82512_(other)).m_82490_(0.5D); }
        /**
         * Calling equals on p keeps this working when other is null.
         */
        public boolean contains(BlockPos p) { return root.equals(p) || p.equals(other); }
    }

    public static Vec3 leafCenter(Level l, BlockPos p) {
        VoxelShape shape = l.m_8055_(p).m_60808_(l, p);
        // An empty shape falls back to the block centre; otherwise the centre of the shape's
        // bounds is shifted by the block position.
        if (shape.m_83281_()) return Vec3.m_82512_(p);
        return shape.m_83215_().m_82399_().m_82520_(p.m_123341_(), p.m_123342_(), p.m_123343_());
    }
    public static Vec3 faceCenter(Level l, Group g, Vec3 viewer) {
        Vec3 a = leafCenter(l, g.root());
        if (g.other() == null) return a;
        Vec3 b = leafCenter(l, g.other());
        if (!l.m_8055_(g.root()).m_61143_(DoorBlock.f_52727_) && !l.m_8055_(g.other()).m_61143_(DoorBlock.f_52727_))
            return a.m_82549_(b).m_82490_(0.5D);
        // With a leaf open, use whichever leaf is nearer to the viewer.
        return viewer.m_82557_(a) <= viewer.m_82557_(b) ? a : b;
    }
    public static boolean supported(BlockState s) { return s.m_60734_() instanceof DoorBlock && (s.m_204336_(BlockTags.f_13095_) || s.m_60713_(Blocks.f_50166_)); }
    /**
     * Upper-half blocks are mapped to the block below, so both halves resolve to the same group.
     */
    public static BlockPos base(BlockPos p, BlockState s) { return s.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER ? p.m_7495_() : p; }
    private static BlockPos candidate(Level l, BlockPos p, BlockState s) {
        Direction f = s.m_61143_(DoorBlock.f_52726_);
        for (Direction d : new Direction[]{f.m_122427_(), f.m_122428_()}) {
            BlockPos q = p.m_121945_(d); if (!l.m_46805_(q)) continue; BlockState t = l.m_8055_(q);
            // A partner must be the same block, a lower half with the same facing and a different
            // value of property f_52728_.
            if (t.m_60734_() == s.m_60734_() && t.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER && t.m_61143_(DoorBlock.f_52726_) == f && t.m_61143_(DoorBlock.f_52728_) != s.m_61143_(DoorBlock.f_52728_)) return q;
        }
        return null;
    }
    public static Group resolve(Level l, BlockPos p) {
        if (!l.m_46805_(p)) return null; BlockState s = l.m_8055_(p); if (!supported(s)) return null; p = base(p, s); s = l.m_8055_(p); if (!supported(s)) return null;
        BlockPos q = candidate(l, p, s);
        // The pairing must be mutual: with three matching doors in a row, the middle one may pick
        // a neighbour that pairs elsewhere, and then it stays single.
        if (q != null && !p.equals(candidate(l, q, l.m_8055_(q)))) q = null;
        // The leaf with the smaller packed position becomes root, so clicking either leaf gives
        // the same root.
        if (q != null && q.m_121878_() < p.m_121878_()) { BlockPos t = p; p = q; q = t; }
        return new Group(p.m_7949_(), q == null ? null : q.m_7949_(), s.m_61143_(DoorBlock.f_52726_), s.m_60734_());
    }
}
