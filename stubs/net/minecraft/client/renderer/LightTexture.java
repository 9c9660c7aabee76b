// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.renderer;

/** Packed light: block light in bits 4-7, sky light in bits 20-23. */
public class LightTexture {
    public static int m_109885_(int block, int sky) { return block << 4 | sky << 20; }

    public static int m_109883_(int packed) { return (packed & 0xFFFF) >> 4; }

    public static int m_109894_(int packed) { return (packed >> 16 & 0xFFFF) >> 4; }
}
