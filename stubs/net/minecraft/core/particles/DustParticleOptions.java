// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    public final Vector3f color;
    public final float scale;
    public DustParticleOptions(Vector3f color, float scale) { this.color = new Vector3f(color); this.scale = Math.max(0.01F, Math.min(4F, scale)); }
    public ParticleType<DustParticleOptions> m_6012_() { return ParticleTypes.DUST; }
    public String m_5942_() { return String.format(java.util.Locale.ROOT, "%s %.2f %.2f %.2f %.2f", m_6012_(), color.x, color.y, color.z, scale); }
    public String toString() { return m_5942_(); }
}
