// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.client.renderer.FrameLog;

public class BufferUploader {
    /** Draws an immediate buffer: recorded under the texture bound to unit 0. */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        FrameLog.quads("immediate:" + RenderSystem.getShaderTexture(0), buffer.primitives());
    }
}
