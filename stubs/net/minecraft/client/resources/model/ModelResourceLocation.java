// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.resources.model;

public class ModelResourceLocation extends net.minecraft.resources.ResourceLocation {
    public ModelResourceLocation(String namespace, String path) { super(namespace, path); }
}
