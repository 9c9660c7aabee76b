// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> m_6012_();
    /** The particle as text, e.g. "minecraft:dust 1.00 0.20 0.57 0.85". */
    default String m_5942_() { return m_6012_().toString(); }
}
