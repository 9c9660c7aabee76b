/*
 * Checks FacePixel's distance fade for the door face and its blend of a face pixel over the skin
 * colour.
 */
package dev.obrofen;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FacePixelTest {
    @Test void doorAlphaOpaqueNearFadesToNothingAtTen() {
        // Alpha is 1 at distance 6, 0.5 at 8 and 0 at 10. NaN is treated as fully faded.
        assertEquals(1f, FacePixel.doorAlpha(6));
        assertEquals(.5f, FacePixel.doorAlpha(8), 1e-6);
        assertEquals(0f, FacePixel.doorAlpha(10));
        assertEquals(0f, FacePixel.doorAlpha(Double.NaN));
    }

    @Test void overSkinBlendsTowardTheSkinColour() {
        int opaque = 0xFF102030;
        // An opaque pixel passes through unchanged, and a clear pixel over a clear skin stays
        // clear.
        assertEquals(opaque, FacePixel.overSkin(opaque, 200));
        assertEquals(0x00102030, FacePixel.overSkin(0x00102030, 0));
        // A clear face pixel over a fully opaque skin is the skin colour (244, 210, 183).
        assertEquals(0xFFB7D2F4, FacePixel.overSkin(0, 255));
    }
}
