/*
 * Checks CraftFlight.Motion by calling pointer, step and hit directly and asserting the positions
 * and velocities they leave.
 */
package dev.obrofen;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CraftFlightTest {
    @Test void firstPointerPlacesSpriteAndNearPointerPushesItAway() {
        CraftFlight.Motion m = new CraftFlight.Motion(0);
        // The first pointer call in a 176×166 area places the sprite at (124, 35). A pointer at
        // (120, 40) is then to its left, so one step should raise x.
        m.pointer(176, 166, 120, 40);
        assertEquals(124, m.x);
        assertEquals(35, m.y);
        double before = m.x;
        m.step();
        assertTrue(m.x > before, "flees right, away from a pointer on its left");
        // A point 18 to the right and 2 above still counts as a hit, while a NaN coordinate never
        // does.
        assertTrue(m.hit(m.x + 18, m.y - 2));
        assertFalse(m.hit(Double.NaN, m.y));
    }

    @Test void edgesBounceAndTrailKeepsOnlyTwelvePositions() {
        CraftFlight.Motion m = new CraftFlight.Motion(0);
        // A pointer at (-1000, -1000) keeps the pointer out of play, so only the velocity set by
        // hand moves the sprite.
        m.pointer(176, 166, -1000, -1000);
        m.vx = -50;
        m.x = 5;
        m.step();
        assertEquals(4, m.x);
        assertTrue(m.vx > 0);
        CraftFlight.Motion t = new CraftFlight.Motion(0);
        t.pointer(176, 1000, -1000, -1000);
        // Thirteen still steps at y 10, 40, … 370. Only the oldest, at y 10, has to have left the
        // trail, while y 40 is kept.
        for (int i = 0; i <= 12; i++) { t.vx = t.vy = 0; t.x = 50; t.y = 10 + 30 * i; t.step(); }
        assertFalse(t.hit(58, 18), "the 13th newest position has left the trail");
        assertTrue(t.hit(58, 48));
    }

    @Test void resizeScalesThePosition() {
        CraftFlight.Motion m = new CraftFlight.Motion(64);
        m.pointer(176, 166, -1000, -1000);
        // The first call puts the sprite at (124, 35), so doubling the area to 352×332 is expected
        // to move it to (248, 70).
        m.pointer(352, 332, -1000, -1000);
        assertEquals(248, m.x, 1e-9);
        assertEquals(70, m.y, 1e-9);
    }
}
