/*
 * Checks two DoorJourneys rules without a world: when a Gear snapshot counts as prepared, and when
 * a position is far enough from a door to count as a trip away.
 */
package dev.obrofen;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class DoorJourneysTest {
    @Test void gearNeedsFoodToolOrWeaponAndArmourUnlessCarryingBoth() {
        // Per the messages, the third argument is food, the fourth and fifth are tool and weapon,
        // and the sixth is armour. The last argument is the armour value that prepared compares
        // with its own argument.
        assertTrue(new DoorJourneys.Gear(3, 0, true, true, false, 1, 7).prepared(0));
        assertFalse(new DoorJourneys.Gear(3, 0, false, true, true, 1, 7).prepared(0), "no food");
        assertFalse(new DoorJourneys.Gear(3, 0, true, false, false, 1, 7).prepared(0), "no tool or weapon");
        assertFalse(new DoorJourneys.Gear(3, 0, true, true, false, 0, 1).prepared(0), "no armour, one of tool or weapon");
        // Carrying both a tool and a weapon makes up for wearing no armour.
        assertTrue(new DoorJourneys.Gear(3, 0, true, true, true, 0, 1).prepared(0));
    }

    @Test void clutterLimitGrowsWithUsefulItemsAndAfterAnArmourChange() {
        // With 5 in the first field, 10 in the second passes and 11 fails, while 2 still lets 8
        // pass. An armour change, 7 against 9, lets 14 pass; the same armour, 7 against 7, does
        // not.
        assertTrue(new DoorJourneys.Gear(5, 10, true, true, true, 1, 7).prepared(0));
        assertFalse(new DoorJourneys.Gear(5, 11, true, true, true, 1, 7).prepared(0));
        assertTrue(new DoorJourneys.Gear(2, 8, true, true, true, 1, 7).prepared(0));
        assertTrue(new DoorJourneys.Gear(5, 14, true, true, true, 1, 7).prepared(9), "armour changed since last time");
        assertFalse(new DoorJourneys.Gear(5, 14, true, true, true, 1, 7).prepared(7), "same armour as before");
    }

    @Test void farMeansNinetySixBlocksOrAnotherDimension() {
        BlockPos origin = new BlockPos(0, 64, 0);
        // From the door at the origin, z 95 is under 96 blocks away and z 96.5 is past it. A
        // different dimension counts as far at any distance.
        assertFalse(DoorJourneys.farEnough("minecraft:overworld", origin, "minecraft:overworld", new Vec3(0.5, 64.5, 95)));
        assertTrue(DoorJourneys.farEnough("minecraft:overworld", origin, "minecraft:overworld", new Vec3(0.5, 64.5, 96.5)));
        assertTrue(DoorJourneys.farEnough("minecraft:overworld", origin, "minecraft:the_nether", new Vec3(0.5, 64.5, 0.5)));
    }
}
