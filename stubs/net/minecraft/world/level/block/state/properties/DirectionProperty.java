// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import net.minecraft.core.Direction;

public class DirectionProperty extends EnumProperty<Direction> {
    public DirectionProperty(String name, boolean horizontalOnly) {
        super(name, Arrays.stream(Direction.values()).filter(d -> !horizontalOnly || d.m_122430_() == 0).toList());
    }
}
