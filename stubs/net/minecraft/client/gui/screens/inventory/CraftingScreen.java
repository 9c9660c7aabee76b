// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.CraftingMenu;

/** The crafting table screen with its recipe book, which moves the image right on wide windows. */
public class CraftingScreen extends AbstractContainerScreen<CraftingMenu> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/gui/container/crafting_table.png");
    private final RecipeBookComponent recipeBook = new RecipeBookComponent();

    public CraftingScreen(CraftingMenu menu, Inventory inventory, Component title) { super(menu, inventory, title); }

    public RecipeBookComponent m_5564_() { return recipeBook; }

    /**
     * The game also adds a recipe book button; this stub does not.
     */
    @Override protected void m_7856_() { super.m_7856_(); f_97735_ = recipeBook.m_181401_(f_96543_, f_97726_); }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.m_280411_(TEXTURE, f_97735_, f_97736_, f_97726_, f_97727_, 0, 0, f_97726_, f_97727_, 256, 256);
    }
}
