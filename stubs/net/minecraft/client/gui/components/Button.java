// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A clickable button: drawn as a box with its label, pressing runs its action. */
public class Button {
    public interface OnPress { void m_93750_(Button button); }

    private final Component message;
    private final OnPress onPress;
    private final int x, y, width, height;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message; this.onPress = onPress;
    }

    public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public void m_5691_() { onPress.m_93750_(this); }
    public boolean m_5953_(double mx, double my) { return mx >= x && my >= y && mx < x + width && my < y + height; }

    /**
     * Only a left click inside the box presses the button; unlike Minecraft, this stub has no
     * active or visible check and plays no click sound.
     */
    public boolean m_6375_(double mx, double my, int button) {
        if (button != 0 || !m_5953_(mx, my)) return false;
        m_5691_();
        return true;
    }

    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        g.m_280509_(x, y, x + width, y + height, m_5953_(mx, my) ? 0xFF8080A0 : 0xFF6F6F6F);
        g.m_280653_(Minecraft.m_91087_().f_91062_, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }

        public Builder m_252987_(int x, int y, int width, int height) { this.x = x; this.y = y; this.width = width; this.height = height; return this; }
        public Button m_253136_() { return new Button(x, y, width, height, message, onPress); }
    }
}
