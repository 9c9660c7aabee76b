// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** A GUI screen: size set on init, widgets drawn and clicked, Escape closes it when allowed. */
public class Screen {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_, f_96544_;
    private final List<Button> widgets = new ArrayList<>();

    protected Screen(Component title) { f_96539_ = title; }

    public final void m_6575_(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft; f_96547_ = minecraft.f_91062_; f_96543_ = width; f_96544_ = height;
        widgets.clear();
        m_7856_();
    }

    protected void m_7856_() {}
    public void m_86600_() {}
    public void m_7861_() {}

    protected <T extends Button> T m_142416_(T widget) { widgets.add(widget); return widget; }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Button b : widgets) b.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (Button b : List.copyOf(widgets)) if (b.m_6375_(mouseX, mouseY, button)) return true;
        return false;
    }

    public boolean m_7933_(int key, int scanCode, int modifiers) {
        // Only Escape is handled in this stub; the game's Screen also moves focus with Tab and the
        // arrow keys and hands other keys to the focused widget.
        if (key == 256 && m_6913_()) { m_7379_(); return true; }
        return false;
    }

    public boolean m_7920_(int key, int scanCode, int modifiers) { return false; }
    public boolean m_7043_() { return true; }
    public boolean m_6913_() { return true; }
    public void m_7379_() { f_96541_.m_91152_(null); }
}
