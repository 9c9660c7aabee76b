// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.network.syncher;

/** Identifies the value type of a synched entry; values are kept as plain objects here. */
public interface EntityDataSerializer<T> {
    default EntityDataAccessor<T> m_135021_(int id) { return new EntityDataAccessor<>(id, this); }
}
