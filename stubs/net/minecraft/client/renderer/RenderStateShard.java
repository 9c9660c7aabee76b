// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

/** One piece of render state, named, with what it sets up and clears. */
public abstract class RenderStateShard {
    private final String name;
    private final Runnable setup, clear;

    public RenderStateShard(String name, Runnable setup, Runnable clear) {
        this.name = name;
        this.setup = setup;
        this.clear = clear;
    }

    public String name() { return name; }

    public void m_110185_() { setup.run(); }

    public void m_110188_() { clear.run(); }

    @Override public String toString() { return name; }

    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    public static final ShaderStateShard f_173104_ = new ShaderStateShard(() -> POSITION_COLOR);
    static final ShaderStateShard ENTITY_SHADER = new ShaderStateShard(() -> GameRenderer.ENTITY);
    static final ShaderStateShard BLOCK_SHADER = new ShaderStateShard(() -> GameRenderer.BLOCK);
    public static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency",
            () -> { RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc(); }, RenderSystem::disableBlend);
    static final TransparencyStateShard NO_TRANSPARENCY = new TransparencyStateShard("no_transparency",
            RenderSystem::disableBlend, () -> {});
    public static final DepthTestStateShard f_110111_ = new DepthTestStateShard("always", false);
    public static final DepthTestStateShard f_110113_ = new DepthTestStateShard("<=", true);
    public static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard(true, false);
    static final WriteMaskStateShard COLOR_DEPTH_WRITE = new WriteMaskStateShard(true, true);
    public static final CullStateShard f_110110_ = new CullStateShard(false);
    static final CullStateShard CULL = new CullStateShard(true);

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("shader[" + shader.get() + "]", () -> RenderSystem.setShader(shader), () -> {});
        }
    }

    public static class TextureStateShard extends RenderStateShard {
        private final ResourceLocation texture;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            // blur and mipmap are ignored here; the game's texture shard also sets the texture's
            // filtering from them.
            super("texture[" + texture + "]", () -> RenderSystem.setShaderTexture(0, texture), () -> {});
            this.texture = texture;
        }

        public ResourceLocation texture() { return texture; }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        public DepthTestStateShard(String function, boolean test) {
            super("depth_test[" + function + "]", test ? RenderSystem::enableDepthTest : RenderSystem::disableDepthTest,
                    RenderSystem::enableDepthTest);
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean color, boolean depth) {
            super("write_mask[" + (color ? "color" : "") + (color && depth ? "," : "") + (depth ? "depth" : "") + "]",
                    () -> RenderSystem.depthMask(depth), () -> RenderSystem.depthMask(true));
        }
    }

    public static class CullStateShard extends RenderStateShard {
        /**
         * Sets nothing up in this stub; the game's cull shard disables face culling for no_cull
         * and enables it again on clear.
         */
        public CullStateShard(boolean cull) { super(cull ? "cull" : "no_cull", () -> {}, () -> {}); }
    }
}
