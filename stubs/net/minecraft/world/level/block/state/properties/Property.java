// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) { this.name = name; this.values = List.copyOf(values); }

    public String name() { return name; }
    public List<T> values() { return values; }
    public String valueName(T v) { return v instanceof Enum<?> e ? e.name().toLowerCase(java.util.Locale.ROOT) : String.valueOf(v); }
    public Optional<T> parse(String s) { return values.stream().filter(v -> valueName(v).equals(s)).findFirst(); }
    @Override public String toString() { return name; }
}
