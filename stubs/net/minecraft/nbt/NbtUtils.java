// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.nbt;

import java.util.Map;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class NbtUtils {
    /** {Name: "minecraft:chest", Properties: {facing: "north", ...}} */
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag(), props = new CompoundTag();
        tag.m_128359_("Name", String.valueOf(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_())));
        for (Map.Entry<Property<?>, Comparable<?>> e : state.values().entrySet()) props.m_128359_(e.getKey().name(), valueName(e.getKey(), e.getValue()));
        if (!props.m_128456_()) tag.m_128365_("Properties", props);
        return tag;
    }
    /** The saved state; air for an unknown block; unknown properties or values are skipped. */
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Name"));
        Block block = id == null ? null : blocks.lookup(id).orElse(null);
        if (block == null) return Blocks.f_50016_.m_49966_();
        BlockState state = block.m_49966_();
        CompoundTag props = tag.m_128469_("Properties");
        for (String k : props.m_128431_()) {
            try { state = state.with(k, props.m_128461_(k)); } catch (IllegalArgumentException ignored) { }
        }
        return state;
    }
    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> p, Comparable<?> v) { return p.valueName((T) v); }
}
