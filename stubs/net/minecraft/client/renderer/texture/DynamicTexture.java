// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** A texture whose pixels are a NativeImage held in memory. */
public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    /**
     * Only keeps the image; the game also uploads it to the GPU.
     */
    public DynamicTexture(NativeImage pixels) { this.pixels = pixels; }


    @Override public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
    }
}
