// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class CampfireBlock extends Block {
    public static final BooleanProperty f_51227_ = BlockStateProperties.LIT;

    public CampfireBlock() {
        // Lacks the game's signal_fire and waterlogged properties.
        super(BlockStateProperties.f_61374_, f_51227_);
        registerDefault(m_49966_().m_61124_(f_51227_, true));
        shape(0, 0, 0, 16, 7, 16).transparent().resistance(2);
    }
}
