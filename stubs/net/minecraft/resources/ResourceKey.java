// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.resources;

import net.minecraft.core.Registry;

/** A value's id within the registry named by registryName. */
public class ResourceKey<T> {
    private static final ResourceLocation ROOT = new ResourceLocation("root");
    private final ResourceLocation registryName, location;
    private ResourceKey(ResourceLocation registryName, ResourceLocation location) { this.registryName = registryName; this.location = location; }

    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { return new ResourceKey<>(registry.location, location); }
    public static <T> ResourceKey<Registry<T>> m_135788_(ResourceLocation location) { return new ResourceKey<>(ROOT, location); }
    public ResourceLocation m_135782_() { return location; }
    /**
     * Compares by value; the game interns keys and compares them by identity.
     */
    public boolean equals(Object o) { return o instanceof ResourceKey<?> k && k.registryName.equals(registryName) && k.location.equals(location); }
    public int hashCode() { return 31 * registryName.hashCode() + location.hashCode(); }
    public String toString() { return "ResourceKey[" + registryName + " / " + location + "]"; }
}
