// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.flag;

import java.util.Set;

public class FeatureFlagSet {
    public final Set<String> flags;
    public FeatureFlagSet(Set<String> flags) { this.flags = Set.copyOf(flags); }
}
