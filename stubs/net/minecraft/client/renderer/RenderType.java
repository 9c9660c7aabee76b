// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

/** A named batch of quads with the render state it draws with. */
public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        // bufferSize, affectsCrumbling and sortOnUpload are dropped here; the game's RenderType
        // keeps them to size its buffer and sort translucent quads.
        super(name, setup, clear);
        this.format = format;
        this.mode = mode;
    }

    public VertexFormat format() { return format; }

    public VertexFormat.Mode mode() { return mode; }

    public List<RenderStateShard> states() { return List.of(); }

    /** The name, plus the texture when one of the states binds one: how a frame summary names the batch. */
    public String label() {
        for (RenderStateShard s : states()) if (s instanceof TextureStateShard t) return name() + "(" + t.texture() + ")";
        return name();
    }

    @Override public String toString() { return name() + states(); }

    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    private static RenderType entity(String name, ResourceLocation texture, boolean translucent, boolean cull) {
        // Here all four entity types share one shader and carry no lightmap or overlay state; in
        // the game each has its own shader, and the cutout and translucent ones add lightmap and
        // overlay.
        return CACHE.computeIfAbsent(name + ":" + texture, k -> m_173215_(name, DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS, 256, true, translucent, CompositeState.m_110628_().m_173292_(ENTITY_SHADER)
                        .m_173290_(new TextureStateShard(texture, false, false))
                        .m_110685_(translucent ? f_110139_ : NO_TRANSPARENCY).m_110663_(f_110113_)
                        .m_110687_(translucent ? f_110115_ : COLOR_DEPTH_WRITE).m_110661_(cull ? CULL : f_110110_).m_110691_(true)));
    }

    public static RenderType m_110452_(ResourceLocation texture) { return entity("entity_cutout", texture, false, true); }

    public static RenderType m_110458_(ResourceLocation texture) { return entity("entity_cutout_no_cull", texture, false, false); }

    public static RenderType m_110473_(ResourceLocation texture) { return entity("entity_translucent", texture, true, false); }

    public static RenderType m_234338_(ResourceLocation texture) { return entity("entity_translucent_emissive", texture, true, false); }

    private static final RenderType CUTOUT = m_173215_("cutout", DefaultVertexFormat.f_85811_, VertexFormat.Mode.QUADS, 131072,
            true, false, CompositeState.m_110628_().m_173292_(BLOCK_SHADER)
                    .m_173290_(new TextureStateShard(new ResourceLocation("minecraft", "textures/atlas/blocks.png"), false, false))
                    .m_110685_(NO_TRANSPARENCY).m_110663_(f_110113_).m_110687_(COLOR_DEPTH_WRITE).m_110661_(CULL).m_110691_(true));

    public static RenderType m_110463_() { return CUTOUT; }

    static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                    () -> state.shards.forEach(RenderStateShard::m_110185_),
                    () -> state.shards.forEach(RenderStateShard::m_110188_));
            this.state = state;
        }

        @Override public List<RenderStateShard> states() { return state.shards; }
    }

    /** The states a render type is built from, in the order they were given. */
    public static final class CompositeState {
        private final List<RenderStateShard> shards;

        private CompositeState(List<RenderStateShard> shards) { this.shards = List.copyOf(shards); }

        public static CompositeStateBuilder m_110628_() { return new CompositeStateBuilder(); }

        public static final class CompositeStateBuilder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            private CompositeStateBuilder add(RenderStateShard shard) {
                shards.removeIf(s -> s.getClass() == shard.getClass()); // one shard of each kind, the last given
                shards.add(shard);
                return this;
            }

            public CompositeStateBuilder m_173292_(ShaderStateShard s) { return add(s); }

            public CompositeStateBuilder m_173290_(TextureStateShard s) { return add(s); }

            public CompositeStateBuilder m_110685_(TransparencyStateShard s) { return add(s); }

            public CompositeStateBuilder m_110663_(DepthTestStateShard s) { return add(s); }

            public CompositeStateBuilder m_110687_(WriteMaskStateShard s) { return add(s); }

            public CompositeStateBuilder m_110661_(CullStateShard s) { return add(s); }

            /**
             * Kinds never given stay absent and outline is ignored here; the game's builder fills
             * unset states with defaults and uses outline for the outline pass.
             */
            public CompositeState m_110691_(boolean outline) { return new CompositeState(shards); }
        }
    }
}
