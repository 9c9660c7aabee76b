// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** One recording buffer per render type; ending a batch adds its quads to the FrameLog. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();

        @Override public VertexConsumer m_6299_(RenderType type) {
            return builders.computeIfAbsent(type, t -> {
                BufferBuilder b = new BufferBuilder();
                b.m_166779_(t.mode(), t.format());
                return b;
            });
        }

        public void m_109911_() { new ArrayList<>(builders.keySet()).forEach(this::m_109912_); }

        public void m_109912_(RenderType type) {
            BufferBuilder builder = builders.remove(type);
            if (builder == null) return;
            type.m_110185_();
            BufferBuilder.RenderedBuffer done = builder.m_231175_();
            FrameLog.quads(type.label(), done.primitives());
            FrameLog.vertices(type.label(), done.vertices());
            type.m_110188_();
        }
    }
}
