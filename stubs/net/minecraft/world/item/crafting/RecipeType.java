// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.item.crafting;

/** Only a type marker here: the stand-in's recipes are plain tables (CraftingMenu, Item.smeltResult). */
public interface RecipeType<T> {
}
