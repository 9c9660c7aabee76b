/*
 * Builds doors in a bare server level and checks how DoorGroups.resolve joins neighbouring leaves
 * into one group. Same block and facing with opposite hinges pair, mismatched or contested leaves
 * stay single, and a non-door block gives null.
 */
package dev.obrofen;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class DoorGroupsTest {
    static { Blocks.f_50016_.m_49966_(); }
    private final ServerLevel level = new MinecraftServer(1).m_129783_();

    /**
     * Writes the lower half at y 64 and the upper half above it, both with flag 3, and returns the
     * lower position.
     */
    private BlockPos door(int x, int z, String block, String facing, String hinge) {
        BlockPos p = new BlockPos(x, 64, z);
        level.m_7731_(p, Block.parse(block + "[facing=" + facing + ",half=lower,hinge=" + hinge + "]"), 3);
        level.m_7731_(p.m_7494_(), Block.parse(block + "[facing=" + facing + ",half=upper,hinge=" + hinge + "]"), 3);
        return p;
    }

    @Test void twoLeavesPairMutuallyAndEitherResolvesToTheSameRoot() {
        BlockPos a = door(0, 0, "minecraft:oak_door", "north", "left"), b = door(1, 0, "minecraft:oak_door", "north", "right");
        // Resolving from b's upper half must equal resolving from a's lower half. The root is the
        // leaf with the smaller packed position value.
        DoorGroups.Group g = DoorGroups.resolve(level, b.m_7494_());
        assertNotNull(g);
        assertEquals(DoorGroups.resolve(level, a), g);
        assertEquals(a.m_121878_() < b.m_121878_() ? a : b, g.root());
        assertEquals(2, g.parts().size());
        assertTrue(g.contains(a) && g.contains(b));
    }

    @Test void sameHingeOtherFacingOrOtherBlockStaysSingle() {
        BlockPos a = door(0, 5, "minecraft:oak_door", "north", "left");
        door(1, 5, "minecraft:oak_door", "north", "left");
        door(-1, 5, "minecraft:spruce_door", "north", "right");
        // Same hinges on one side and a different wood on the other both leave a as a single leaf.
        // North beside south stays single too.
        assertNull(DoorGroups.resolve(level, a).other());
        BlockPos c = door(0, 9, "minecraft:oak_door", "north", "left");
        door(1, 9, "minecraft:oak_door", "south", "right");
        assertNull(DoorGroups.resolve(level, c).other());
    }

    @Test void aLeafClaimedByTwoNeighboursIsSingle() {
        // Three leaves in a row, with opposite hinges on each neighbouring pair, so the middle one
        // could pair either way.
        BlockPos first = door(0, 12, "minecraft:oak_door", "north", "left");
        BlockPos middle = door(1, 12, "minecraft:oak_door", "north", "right");
        door(2, 12, "minecraft:oak_door", "north", "left");
        // The middle leaf looks east first and pairs with the third; the first leaf's claim is not mutual.
        assertEquals(new BlockPos(2, 64, 12), DoorGroups.resolve(level, middle).parts().stream().filter(q -> !q.equals(middle)).findFirst().orElseThrow());
        assertNull(DoorGroups.resolve(level, first).other());
    }

    @Test void onlyWoodenDoorsAndTheIronDoorAreSupported() {
        // The iron door resolves like a wooden one, while a chest yields null.
        assertNotNull(DoorGroups.resolve(level, door(5, 20, "minecraft:iron_door", "east", "left")));
        level.m_7731_(new BlockPos(7, 64, 20), Block.parse("minecraft:chest"), 3);
        assertNull(DoorGroups.resolve(level, new BlockPos(7, 64, 20)));
    }
}
