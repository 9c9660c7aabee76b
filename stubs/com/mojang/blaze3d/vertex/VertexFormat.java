// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package com.mojang.blaze3d.vertex;

/** A named vertex layout; the stand-in only needs its name. */
public class VertexFormat {
    private final String name;

    public VertexFormat(String name) { this.name = name; }

    public String name() { return name; }

    @Override public String toString() { return name; }

    public enum Mode {
        /**
         * Only QUADS; the game has more.
         */
        QUADS(4);

        public final int primitiveLength;

        Mode(int length) { this.primitiveLength = length; }
    }
}
