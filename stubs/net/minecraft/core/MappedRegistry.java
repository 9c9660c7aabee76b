// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.core;

import java.util.*;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry kept in insertion order; a registry with a default id answers missing lookups with that value. */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();
    private final List<T> byNumber = new ArrayList<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) { this.key = key; this.defaultId = defaultId; }

    /**
     * Unlike the game's registries, which are frozen after loading and then refuse new entries,
     * this one never freezes, so register accepts a new id at any time; only a repeated id throws.
     */
    public synchronized T register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("duplicate id " + id + " in " + key);
        byId.put(id, value); ids.put(value, id); byNumber.add(value);
        return value;
    }
    public Collection<T> values() { return Collections.unmodifiableCollection(byId.values()); }
    public ResourceKey<? extends Registry<T>> key() { return key; }
    private T fallback() { return defaultId == null ? null : byId.get(defaultId); }
    public ResourceLocation m_7981_(T value) { ResourceLocation id = ids.get(value); return id != null || value == null ? id : defaultId; }
    public T m_7745_(ResourceLocation id) { T v = id == null ? null : byId.get(id); return v != null ? v : fallback(); }
    public Optional<T> lookup(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }
    public int m_7447_(T value) { int i = byNumber.indexOf(value); return i >= 0 || defaultId == null ? i : byNumber.indexOf(fallback()); }
    public T m_7942_(int id) { return id >= 0 && id < byNumber.size() ? byNumber.get(id) : fallback(); }
    public Set<ResourceLocation> m_6566_() { return Collections.unmodifiableSet(byId.keySet()); }
    public String toString() { return "Registry[" + key.m_135782_() + "]"; }
}
