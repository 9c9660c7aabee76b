/*
 * Boundary checks for Rules' helpers: the chest opening roll, the lid curve, the ore host lookup,
 * and the away side and away yaw.
 */
package dev.obrofen;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RulesTest {
    @Test void chestOpeningRollSplitsThirtyTwentyFifty() {
        // The roll is a percentage from 0 to 99: 0 to 29 opens, 30 to 49 pushes, and from 50 up it
        // slams. Both 100 and -1 throw.
        assertEquals(Rules.ChestOpening.OPEN, Rules.chestOpening(29));
        assertEquals(Rules.ChestOpening.PUSH, Rules.chestOpening(30));
        assertEquals(Rules.ChestOpening.PUSH, Rules.chestOpening(49));
        assertEquals(Rules.ChestOpening.SLAM, Rules.chestOpening(50));
        assertThrows(IllegalArgumentException.class, () -> Rules.chestOpening(100));
        assertThrows(IllegalArgumentException.class, () -> Rules.chestOpening(-1));
    }

    @Test void lidRisesToHalfThenEasesShut() {
        // The lid is 0 below zero and at 3, 0.25 at 0.5 and at 2, and peaks at 0.5 at 1.
        assertEquals(0f, Rules.lidSnap(-0.1f));
        assertEquals(.25f, Rules.lidSnap(.5f), 1e-6);
        assertEquals(.5f, Rules.lidSnap(1f), 1e-6);
        assertEquals(.25f, Rules.lidSnap(2f), 1e-6);
        assertEquals(0f, Rules.lidSnap(3f));
    }

    @Test void oreHostStoneByIdAndEmptyForUnknown() {
        // The host comes from the ore id: deepslate ores give deepslate, nether ores give
        // netherrack, and plain ores give stone. A non-ore id gives no host.
        assertEquals("stone", Rules.host("minecraft:iron_ore"));
        assertEquals("deepslate", Rules.host("minecraft:deepslate_diamond_ore"));
        assertEquals("netherrack", Rules.host("minecraft:nether_quartz_ore"));
        assertEquals("", Rules.host("minecraft:deepslate"));
    }

    @Test void awaySideFollowsDominantAxisAndTiesGoHorizontal() {
        // The tie (1, 1, 1) resolves to 5, which the test name counts as a horizontal side.
        assertEquals(3, Rules.away(0, 2, 1));
        assertEquals(0, Rules.away(-2, 1, 1));
        assertEquals(5, Rules.away(1, 1, 1));
        assertEquals(4, Rules.away(0, 0, -1));
    }

    @Test void awayYawPointsOppositeThePlayer() {
        // Math.abs accepts either 180 or -180, since both are the same heading.
        assertEquals(180f, Math.abs(Rules.awayYaw(0, 1)), 1e-4);
        assertEquals(-90f, Rules.awayYaw(1, 0), 1e-4);
    }
}
