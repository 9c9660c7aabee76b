// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Opens a closed door on the mob's route; with closeDoor, shuts it again once the mob is through. */
public class OpenDoorGoal extends Goal {
    private final Mob mob;
    private final boolean closeDoor;
    private BlockPos door;
    private int forgetTime;

    public OpenDoorGoal(Mob mob, boolean closeDoor) { this.mob = mob; this.closeDoor = closeDoor; }

    @Override
    public boolean m_8036_() {
        for (BlockPos p : new BlockPos[] {mob.m_20183_(), mob.m_21573_().nextNode()})
            if (p != null && isDoor(p, false) && p.m_203193_(mob.m_20182_()) < 2.25 * 2.25) { door = p; return true; }
        return false;
    }

    @Override public boolean m_8045_() { return closeDoor && (forgetTime > 0 || mob.m_20183_().equals(door)); }
    @Override public void m_8056_() { forgetTime = 20; setOpen(true); }
    @Override public void m_8041_() { if (closeDoor) setOpen(false); }
    @Override public void m_8037_() { forgetTime--; }

    private boolean isDoor(BlockPos p, boolean open) {
        BlockState s = mob.m_9236_().m_8055_(p);
        return s.m_60734_() instanceof DoorBlock && s.m_61143_(DoorBlock.f_52727_) == open;
    }

    private void setOpen(boolean open) {
        for (BlockPos p : new BlockPos[] {door, door.m_7494_()}) {
            BlockState s = mob.m_9236_().m_8055_(p);
            if (s.m_60734_() instanceof DoorBlock) mob.m_9236_().m_7731_(p, s.m_61124_(DoorBlock.f_52727_, open), 10);
        }
    }
}
