// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("position_tex_color");
    static final ShaderInstance ENTITY = new ShaderInstance("entity");
    static final ShaderInstance BLOCK = new ShaderInstance("block");
    private final Camera mainCamera;

    public GameRenderer() { this(new Camera()); }

    public GameRenderer(Camera mainCamera) { this.mainCamera = mainCamera; }

    public static ShaderInstance m_172820_() { return POSITION_TEX_COLOR; }

    public Camera m_109153_() { return mainCamera; }
}
