// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/** Records the vertices written into it (nothing is uploaded anywhere). */
public class BufferBuilder implements VertexConsumer {
    public record Vertex(float x, float y, float z, int r, int g, int b, int a, float u, float v, int light, int overlay,
                         float nx, float ny, float nz) {}

    private List<Vertex> vertices = new ArrayList<>();
    private VertexFormat.Mode mode = VertexFormat.Mode.QUADS;
    private VertexFormat format = DefaultVertexFormat.f_85815_;
    private boolean building;
    private float x, y, z, u, v, nx, ny, nz;
    private int r = 255, g = 255, b = 255, a = 255, light, overlay;

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) throw new IllegalStateException("already building");
        this.mode = mode;
        this.format = format;
        this.building = true;
        this.vertices = new ArrayList<>();
    }

    public RenderedBuffer m_231175_() {
        if (!building) throw new IllegalStateException("not building");
        building = false;
        RenderedBuffer done = new RenderedBuffer(List.copyOf(vertices), mode, format);
        vertices = new ArrayList<>();
        return done;
    }

    @Override public VertexConsumer m_5483_(double x, double y, double z) { this.x = (float) x; this.y = (float) y; this.z = (float) z; return this; }

    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { this.r = r; this.g = g; this.b = b; this.a = a; return this; }

    @Override public VertexConsumer m_7421_(float u, float v) { this.u = u; this.v = v; return this; }

    @Override public VertexConsumer m_86008_(int overlay) { this.overlay = overlay; return this; }

    @Override public VertexConsumer m_85969_(int light) { this.light = light; return this; }

    @Override public VertexConsumer m_5601_(float x, float y, float z) { nx = x; ny = y; nz = z; return this; }

    /**
     * Unlike the game's builder, which throws when a vertex lacks an element of its format, this
     * stub stores a vertex from whatever fields are set, carrying over values from the previous
     * vertex for any left unset.
     */
    @Override public void m_5752_() {
        if (!building) throw new IllegalStateException("not building");
        vertices.add(new Vertex(x, y, z, r, g, b, a, u, v, light, overlay, nx, ny, nz));
    }

    /** What one begin..end produced. */
    public record RenderedBuffer(List<Vertex> vertices, VertexFormat.Mode mode, VertexFormat format) {
        public int primitives() { return vertices.size() / mode.primitiveLength; }
    }
}
