// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A named tag of one registry; which values it holds is decided by the owners of those values. */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { return new TagKey<>(registry, location); }
    static <T> TagKey<T> of(ResourceKey<? extends Registry<T>> registry, String id) { return new TagKey<>(registry, new ResourceLocation(id)); }
    public String toString() { return "TagKey[" + registry.m_135782_() + " / " + location + "]"; }
}
