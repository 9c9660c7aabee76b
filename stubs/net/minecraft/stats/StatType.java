// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.stats;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.Registry;

/** A kind of statistic over the values of a registry; get() gives one Stat per value. */
public class StatType<T> {
    final String name;
    final Registry<T> registry;
    private final Map<T, Stat<T>> stats = new IdentityHashMap<>();
    public StatType(String name, Registry<T> registry) { this.name = name; this.registry = registry; }
    public synchronized Stat<T> m_12902_(T value) { return stats.computeIfAbsent(value, v -> new Stat<>(this, v)); }
    public String toString() { return "minecraft:" + name; }
}
