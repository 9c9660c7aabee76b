// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation f_171275_ = new ModelLayerLocation(new ResourceLocation("minecraft", "chest"), "main");
    private static final ModelLayerLocation BED = new ModelLayerLocation(new ResourceLocation("minecraft", "bed"), "main");

    /** The parts of a layer, in pixels (16 to a block). */
    public static ModelPart bake(ModelLayerLocation layer) {
        if (layer.equals(f_171275_)) return new ModelPart(0, 0, 0)
                .child("bottom", new ModelPart(0, 0, 0).box(1, 0, 1, 14, 10, 14))
                .child("lid", new ModelPart(0, 9, 1).box(1, 0, 0, 14, 5, 14))
                .child("lock", new ModelPart(0, 8, 0).box(7, -1, 15, 2, 4, 1));
        // The game splits the bed into head and foot layers.
        if (layer.equals(BED)) return new ModelPart(0, 0, 0).child("main", new ModelPart(0, 0, 0).box(0, 0, 0, 16, 9, 16));
        throw new IllegalArgumentException("no model layer " + layer);
    }
}
