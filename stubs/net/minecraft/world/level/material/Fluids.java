// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.material;

import java.util.Set;
import net.minecraft.tags.FluidTags;

public class Fluids {
    public static final Fluid f_76191_ = new Fluid("empty", Set.of());
    public static final Fluid f_76193_ = new Fluid("water", Set.of(FluidTags.f_13131_));
    public static final Fluid f_76195_ = new Fluid("lava", Set.of(FluidTags.f_13132_));
}
