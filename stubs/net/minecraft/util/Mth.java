// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.util;

public class Mth {
    /**
     * Exact sine; the game reads sine from a lookup table.
     */
    public static float m_14031_(float a) { return (float) Math.sin(a); }
    public static float m_14116_(float v) { return (float) Math.sqrt(v); }
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    /** The angle in degrees brought into [-180, 180). */
    public static float m_14177_(float deg) { float d = deg % 360F; if (d >= 180F) d -= 360F; if (d < -180F) d += 360F; return d; }
}
