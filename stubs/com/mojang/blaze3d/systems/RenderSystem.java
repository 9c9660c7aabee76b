// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

/** The render state as plain fields (nothing is drawn on a GPU). */
public class RenderSystem {
    private static boolean blend, defaultBlend, depthTest = true, depthMask = true;
    private static final float[] shaderColor = {1, 1, 1, 1};
    private static Supplier<ShaderInstance> shader;
    private static final ResourceLocation[] textures = new ResourceLocation[12];
    private static final Matrix4f projection = new Matrix4f(), modelView = new Matrix4f();

    /**
     * This stub only sets a field, with no render-thread check and no OpenGL call, whereas the
     * game's RenderSystem changes the GL state.
     */
    public static void enableBlend() { blend = true; }

    public static void disableBlend() { blend = false; }

    public static void defaultBlendFunc() { defaultBlend = true; }

    public static void enableDepthTest() { depthTest = true; }

    public static void disableDepthTest() { depthTest = false; }

    public static void depthMask(boolean mask) { depthMask = mask; }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a;
    }

    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier; }

    public static void setShaderTexture(int unit, ResourceLocation texture) { textures[unit] = texture; }

    public static ResourceLocation getShaderTexture(int unit) { return textures[unit]; }

    public static Matrix4f getProjectionMatrix() { return projection; }


    public static Matrix4f getModelViewMatrix() { return modelView; }
}
