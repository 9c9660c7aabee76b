// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.gui.screens.recipebook;

/** The recipe book panel; only its visibility matters here (it shifts the crafting screen when wide). */
public class RecipeBookComponent {
    private boolean visible;

    public boolean m_100385_() { return visible; }
    public void m_100384_() { visible = !visible; }

    /** The left edge of a screen of the given width and image width, moved right while the book shows on a wide window. */
    public int m_181401_(int width, int imageWidth) { return visible && width >= 379 ? 177 + (width - imageWidth - 200) / 2 : (width - imageWidth) / 2; }
}
