// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BaseFireBlock extends Block {
    public BaseFireBlock() { shape(0, 0, 0, 16, 1, 16).noCollision().drops("").resistance(0); }

    /** Fire lit in an empty obsidian frame (inside 2-21 wide, 3-21 high) fills the inside with portal blocks. */
    public static boolean portal(Level level, BlockPos at) {
        for (Direction d : new Direction[] {Direction.EAST, Direction.SOUTH}) {
            BlockPos c = at;
            for (int i = 0; i < 21 && open(level, c.m_7495_()); i++) c = c.m_7495_();
            for (int i = 0; i < 21 && open(level, c.m_121945_(d.m_122424_())); i++) c = c.m_121945_(d.m_122424_());
            int w = 0, h = 0;
            while (w < 22 && open(level, c.m_5484_(d, w))) w++;
            while (h < 22 && row(level, c.m_6630_(h), d, w, true)) h++;
            if (w < 2 || w > 21 || h < 3 || h > 21 || !row(level, c.m_7495_(), d, w, false) || !row(level, c.m_6630_(h), d, w, false)) continue;
            // Portal blocks get one state whichever way the frame runs; in the game they carry the
            // frame's axis.
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) level.m_7731_(c.m_6630_(y).m_5484_(d, x), Blocks.f_50142_.m_49966_(), 18);
            return true;
        }
        return false;
    }

    private static boolean open(Level level, BlockPos p) { BlockState s = level.m_8055_(p); return s.m_60795_() || s.m_60734_() instanceof BaseFireBlock; }

    /** A row of w cells from the start: all open between obsidian walls, or all obsidian. */
    private static boolean row(Level level, BlockPos start, Direction d, int w, boolean inside) {
        if (inside && (!level.m_8055_(start.m_121945_(d.m_122424_())).m_60713_(Blocks.OBSIDIAN) || !level.m_8055_(start.m_5484_(d, w)).m_60713_(Blocks.OBSIDIAN))) return false;
        for (int x = 0; x < w; x++) if (inside ? !open(level, start.m_5484_(d, x)) : !level.m_8055_(start.m_5484_(d, x)).m_60713_(Blocks.OBSIDIAN)) return false;
        return true;
    }
}
