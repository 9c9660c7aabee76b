package dev.obrofen;

/** Pixel math for the face overlay, free of Minecraft classes. */
public final class FacePixel {
    /** Fully opaque up to 6 blocks, fading smoothly to nothing at 10. */
    public static float doorAlpha(double distance) {
        if (!Double.isFinite(distance) || distance >= 10.0) return 0f;
        if (distance <= 6.0) return 1f;
        double t = (distance - 6.0) / 4.0;
        // Smoothstep between 6 and 10 blocks; at 8 blocks t is 0.5, giving alpha 0.5.
        return (float)(1.0 - t * t * (3.0 - 2.0 * t));
    }

    /** Exact integer source-over of an ABGR face pixel onto a fixed skin colour with the given alpha. */
    public static int overSkin(int face, int skinAlpha) {
        int fa = face >>> 24;
        if (fa == 255 || skinAlpha == 0) return face;
        // The skin contributes skinAlpha scaled by the face's remaining transparency.
        int rest = skinAlpha * (255 - fa);
        int a = fa * 255 + rest;
        if (a == 0) return 0;
        int r = ((face & 255) * fa * 255 + 244 * rest) / a;
        int g = ((face >>> 8 & 255) * fa * 255 + 210 * rest) / a;
        int b = ((face >>> 16 & 255) * fa * 255 + 183 * rest) / a;
        // The alpha sum is on a 255² scale; adding 127 before dividing by 255 rounds it back to 0
        // to 255.
        return ((a + 127) / 255) << 24 | b << 16 | g << 8 | r;
    }
}
