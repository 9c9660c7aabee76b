// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/** Names a model layer: model id and layer ("minecraft:chest#main"). */
public record ModelLayerLocation(ResourceLocation model, String layer) {
    @Override public String toString() { return model + "#" + layer; }
}
