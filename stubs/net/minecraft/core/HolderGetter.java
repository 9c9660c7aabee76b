// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

/** Looks values up by id (stand-in plumbing: the game looks up holders by resource key). */
public interface HolderGetter<T> {
    Optional<T> lookup(ResourceLocation id);
}
