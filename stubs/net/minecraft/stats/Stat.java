// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.stats;

public class Stat<T> {
    public final StatType<T> type;
    public final T value;
    Stat(StatType<T> type, T value) { this.type = type; this.value = value; }
    /** Named as in the game, e.g. "minecraft.used:minecraft.flint_and_steel". */
    public String toString() {
        Object id = type.registry == null ? value : type.registry.m_7981_(value);
        return "minecraft." + type.name + ":" + String.valueOf(id).replace(':', '.');
    }
}
