// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Plumbing of the stand-in: what the client drew since the last reset, so a frame can be summed up. */
public final class FrameLog {
    private static final Map<String, Integer> QUADS = new TreeMap<>();
    private static final List<String> STRINGS = new ArrayList<>();
    private static final List<String> OBJECTS = new ArrayList<>();
    private static final Map<String, List<BufferBuilder.Vertex>> VERTICES = new TreeMap<>();

    private FrameLog() {}

    /** Quads (primitives) flushed for a render type. */
    public static synchronized void quads(String renderType, int count) {
        if (count > 0) QUADS.merge(renderType, count, Integer::sum);
    }

    /** The vertices flushed for a render type (in the pose they were drawn with). */
    public static synchronized void vertices(String renderType, List<BufferBuilder.Vertex> drawn) {
        VERTICES.computeIfAbsent(renderType, k -> new ArrayList<>()).addAll(drawn);
    }

    public static synchronized List<BufferBuilder.Vertex> vertices(String renderType) { return List.copyOf(VERTICES.getOrDefault(renderType, List.of())); }

    /** A string drawn on screen (Font / GuiGraphics call this). */
    public static synchronized void record(String text) { STRINGS.add(text); }

    /** A model drawn whole: "item minecraft:chest", "block ...", "entity ...". */
    public static synchronized void object(String what) { OBJECTS.add(what); }

    public static synchronized Map<String, Integer> quadCounts() { return new TreeMap<>(QUADS); }

    public static synchronized List<String> strings() { return List.copyOf(STRINGS); }

    public static synchronized List<String> objects() { return List.copyOf(OBJECTS); }

    public static synchronized String summary() {
        StringBuilder out = new StringBuilder("quads");
        if (QUADS.isEmpty()) out.append(" none");
        QUADS.forEach((k, v) -> out.append(' ').append(k).append('=').append(v));
        if (!OBJECTS.isEmpty()) out.append("; drew ").append(String.join(", ", OBJECTS));
        if (!STRINGS.isEmpty()) out.append("; text ").append(String.join(" | ", STRINGS));
        return out.toString();
    }

    public static synchronized void reset() { QUADS.clear(); STRINGS.clear(); OBJECTS.clear(); VERTICES.clear(); }
}
