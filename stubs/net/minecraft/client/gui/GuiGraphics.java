// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.FrameLog;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/** Draws the GUI by recording it in the frame log: strings and tooltips, items, fills and blits as GUI quads. */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final int width, height;

    public GuiGraphics(int width, int height) { this.width = width; this.height = height; }

    public PoseStack m_280168_() { return pose; }
    public int m_280182_() { return width; }
    public int m_280206_() { return height; }
    public void m_280262_() {}

    public void m_280509_(int x1, int y1, int x2, int y2, int color) { if (x1 != x2 && y1 != y2) FrameLog.quads("gui", 1); }
    public void m_280411_(ResourceLocation tex, int x, int y, int w, int h, float u, float v, int uw, int vh, int tw, int th) { FrameLog.quads("gui_textured " + tex, 1); }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { FrameLog.record(text); return x + font.m_92895_(text); }
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { return m_280056_(font, text.getString(), x, y, color, shadow); }
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return m_280056_(font, text.text(), x, y, color, shadow); }
    public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int color) { return m_280649_(font, text, x, y, color, true); }
    public void m_280653_(Font font, Component text, int x, int y, int color) { m_280614_(font, text, x - font.m_92852_(text) / 2, y, color, true); }
    public void m_280557_(Font font, Component text, int x, int y) { FrameLog.record(text.getString()); }

    /** Records the item and where on the screen it was drawn (its top left corner). */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) return;
        org.joml.Vector3f at = pose.m_85850_().m_252922_().transformPosition(new org.joml.Vector3f(x, y, 0));
        FrameLog.object("item " + BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()) + " at " + Math.round(at.x) + "," + Math.round(at.y));
    }
    public void m_280203_(ItemStack stack, int x, int y) { m_280480_(stack, x, y); }
    /**
     * This stub records only a count above one; the game also draws the durability bar and
     * cooldown overlay.
     */
    public void m_280370_(Font font, ItemStack stack, int x, int y) { if (stack.m_41613_() > 1) FrameLog.record(String.valueOf(stack.m_41613_())); }
}
