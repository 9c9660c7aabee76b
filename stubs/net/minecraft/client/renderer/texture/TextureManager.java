// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** Textures registered by name; registering under a taken name closes the old one. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public void m_118495_(ResourceLocation name, AbstractTexture texture) {
        AbstractTexture old = textures.put(name, texture);
        if (old != null && old != texture) old.close();
    }

}
