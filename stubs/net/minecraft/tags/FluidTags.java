// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.material.Fluid;

public class FluidTags {
    public static final TagKey<Fluid> f_13131_ = TagKey.of(Registries.FLUID, "water");
    public static final TagKey<Fluid> f_13132_ = TagKey.of(Registries.FLUID, "lava");
}
