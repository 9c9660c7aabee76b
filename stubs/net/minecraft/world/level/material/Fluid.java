// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.material;

import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public class Fluid {
    private final String name;
    private final Set<TagKey<Fluid>> tags;
    private final FluidState state = new FluidState(this);

    public Fluid(String name, Set<TagKey<Fluid>> tags) { this.name = name; this.tags = tags; }

    public FluidState m_76145_() { return state; }
    public boolean is(TagKey<Fluid> tag) { return tags.contains(tag); }
    /** The block this fluid stands as (air for none). */
    public BlockState block() { return BuiltInRegistries.BLOCK.m_7745_(new ResourceLocation(name)).m_49966_(); }
    @Override public String toString() { return "minecraft:" + name; }
}
