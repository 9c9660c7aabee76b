// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.client.model.data;

/** A key of ModelData; keys compare by identity. */
public class ModelProperty<T> {
}
