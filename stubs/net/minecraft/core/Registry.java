// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.core;

import java.util.Collection;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends HolderLookup<T>, Iterable<T> {
    /** Stand-in plumbing: adds a value under its id (keeps order) and returns it. */
    T register(ResourceLocation id, T value);
    Collection<T> values();
    ResourceKey<? extends Registry<T>> key();
    ResourceLocation m_7981_(T value);
    T m_7745_(ResourceLocation id);
    int m_7447_(T value);
    T m_7942_(int id);
    Set<ResourceLocation> m_6566_();
    default boolean m_7804_(ResourceLocation id) { return m_6566_().contains(id); }
    default HolderLookup<T> m_255303_() { return this; }
    default java.util.Iterator<T> iterator() { return values().iterator(); }
}
