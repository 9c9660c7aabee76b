// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** The baked models by id. bake() makes plain ones; the host hands the map to ModelEvent.ModifyBakingResult. */
public class ModelManager {
    private final Map<ResourceLocation, BakedModel> models = new HashMap<>();
    private final BakedModel missing = SimpleBakedModel.cube(new TextureAtlasSprite(new ResourceLocation("minecraft", "missingno")));

    /** Rebuilds the models: a flat sprite for every item, a textured cube for every block state (and its item). */
    public Map<ResourceLocation, BakedModel> bake() {
        models.clear();
        // No model files are read: every id gets a generated cube, unlike the game, which bakes
        // its model files.
        for (Item item : BuiltInRegistries.f_257033_) {
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);
            models.put(new ModelResourceLocation(id, "inventory"), SimpleBakedModel.cube(sprite(id, "item/")));
        }
        for (Block block : BuiltInRegistries.f_256975_) {
            ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(block);
            BakedModel cube = SimpleBakedModel.cube(sprite(id, "block/"));
            for (BlockState state : block.m_49965_().m_61056_()) models.put(BlockModelShaper.m_110895_(state), cube);
            models.put(new ModelResourceLocation(id, "inventory"), cube);
        }
        return models;
    }

    private static TextureAtlasSprite sprite(ResourceLocation id, String folder) {
        String s = id.toString();
        return new TextureAtlasSprite(new ResourceLocation(s.substring(0, s.indexOf(':')), folder + id.m_135815_()));
    }

    public BakedModel m_119422_(ModelResourceLocation id) { return models.getOrDefault(id, missing); }
}
