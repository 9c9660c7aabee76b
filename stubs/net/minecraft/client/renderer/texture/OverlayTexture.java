// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int f_118083_ = m_118093_(0, 10);

    /** Packs overlay coordinates: u in the low 16 bits, v in the high 16 bits. */
    public static int m_118093_(int u, int v) { return u | v << 16; }
}
