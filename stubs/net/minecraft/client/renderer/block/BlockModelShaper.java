// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelShaper {
    private final ModelManager models;

    public BlockModelShaper(ModelManager models) { this.models = models; }

    /** block id # the state's properties, as its text shows them between brackets ("" when it has none). */
    public static ModelResourceLocation m_110895_(BlockState state) {
        String text = state.toString();
        int open = text.indexOf('['), close = text.lastIndexOf(']');
        String variant = open < 0 || close < open ? "" : text.substring(open + 1, close);
        return new ModelResourceLocation(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()), variant);
    }

    public BakedModel m_110893_(BlockState state) { return models.m_119422_(m_110895_(state)); }
}
