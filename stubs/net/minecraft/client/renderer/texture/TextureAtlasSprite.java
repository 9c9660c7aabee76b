// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A named sprite and its UV rectangle (the stand-in stitches no atlas: each sprite spans 0..1). */
public class TextureAtlasSprite {
    private final ResourceLocation name;
    private final float u0 = 0, u1 = 1, v0 = 0, v1 = 1;

    public TextureAtlasSprite(ResourceLocation name) { this.name = name; }

    public ResourceLocation name() { return name; }

    public float m_118409_() { return u0; }

    public float m_118410_() { return u1; }

    public float m_118411_() { return v0; }

    public float m_118412_() { return v1; }

    @Override public String toString() { return "sprite " + name; }
}
