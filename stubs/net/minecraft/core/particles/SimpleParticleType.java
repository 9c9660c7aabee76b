// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType m_6012_() { return this; }
}
