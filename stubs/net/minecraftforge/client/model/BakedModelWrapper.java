// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.client.model;

public abstract class BakedModelWrapper<T extends net.minecraft.client.resources.model.BakedModel> implements net.minecraft.client.resources.model.BakedModel {
}
