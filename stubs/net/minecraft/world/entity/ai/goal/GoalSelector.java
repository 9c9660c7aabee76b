// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Goals by priority; each tick running goals that may not continue stop, usable ones start, running ones tick. */
public class GoalSelector {
    private record Entry(int priority, Goal goal, boolean[] running) {}
    private final List<Entry> goals = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) {
        goals.add(new Entry(priority, goal, new boolean[1]));
        goals.sort(Comparator.comparingInt(Entry::priority));
    }

    /**
     * Unlike the game, goals have no control flags, so any number can run at once.
     */
    public void m_25373_() {
        for (Entry e : goals) {
            if (e.running[0] && !e.goal.m_8045_()) { e.running[0] = false; e.goal.m_8041_(); }
            else if (!e.running[0] && e.goal.m_8036_()) { e.running[0] = true; e.goal.m_8056_(); }
            if (e.running[0]) e.goal.m_8037_();
        }
    }
}
