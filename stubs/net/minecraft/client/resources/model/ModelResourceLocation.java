// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

/** A model id: a resource location plus a variant ("facing=north,lit=false", "inventory"). */
public class ModelResourceLocation extends ResourceLocation {
    private final String variant;

    public ModelResourceLocation(ResourceLocation id, String variant) {
        super(id.toString().substring(0, id.toString().indexOf(':')), id.m_135815_());
        this.variant = variant;
    }

    @Override public String toString() { return super.toString() + "#" + variant; }

    @Override public boolean equals(Object o) {
        return o instanceof ModelResourceLocation m && m.toString().equals(toString());
    }

    @Override public int hashCode() { return toString().hashCode(); }
}
