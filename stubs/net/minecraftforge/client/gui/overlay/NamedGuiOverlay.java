// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/** One HUD part by id (minecraft:hotbar, minecraft:crosshair, ...). */
public record NamedGuiOverlay(ResourceLocation id) {}
