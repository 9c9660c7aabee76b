// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216327_() { return new JavaRandom(new Random()); }
    static RandomSource m_216335_(long seed) { return new JavaRandom(new Random(seed)); }
    void m_188584_(long seed);
    boolean m_188499_();
    double m_188500_();
    float m_188501_();
    int m_188502_();
    int m_188503_(int bound);
    long m_188505_();
    double m_188583_();

    /** A RandomSource over java.util.Random. */
    final class JavaRandom implements RandomSource {
        /**
         * This wraps java.util.Random, which tolerates use from several threads; the game's legacy
         * source throws when it detects concurrent access.
         */
        private final Random r;
        JavaRandom(Random r) { this.r = r; }
        public void m_188584_(long seed) { r.setSeed(seed); }
        public boolean m_188499_() { return r.nextBoolean(); }
        public double m_188500_() { return r.nextDouble(); }
        public float m_188501_() { return r.nextFloat(); }
        public int m_188502_() { return r.nextInt(); }
        public int m_188503_(int bound) { return r.nextInt(bound); }
        public long m_188505_() { return r.nextLong(); }
        public double m_188583_() { return r.nextGaussian(); }
    }
}
