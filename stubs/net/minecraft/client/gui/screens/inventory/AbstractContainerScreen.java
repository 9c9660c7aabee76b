// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

/** A screen over a menu: the image is centred, slots draw their items, the slot under the mouse is tracked and clicked. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected int f_97726_ = 176, f_97727_ = 166, f_97735_, f_97736_;
    protected Slot f_97734_;
    protected final T f_97732_;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) { super(title); f_97732_ = menu; }

    @Override public T m_6262_() { return f_97732_; }
    public int getGuiLeft() { return f_97735_; }
    public int getGuiTop() { return f_97736_; }
    public int getXSize() { return f_97726_; }
    @Override public boolean m_7043_() { return false; }

    @Override protected void m_7856_() { f_97735_ = (f_96543_ - f_97726_) / 2; f_97736_ = (f_96544_ - f_97727_) / 2; }

    /** Closing the screen closes the player's menu (which closes the screen). */
    @Override public void m_7379_() { if (f_96541_.f_91074_ != null) f_96541_.f_91074_.m_6915_(); else super.m_7379_(); }

    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_7286_(g, partialTick, mouseX, mouseY);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        for (Slot slot : f_97732_.f_38839_) {
            g.m_280480_(slot.m_7993_(), f_97735_ + slot.f_40220_, f_97736_ + slot.f_40221_);
            g.m_280370_(f_96547_, slot.m_7993_(), f_97735_ + slot.f_40220_, f_97736_ + slot.f_40221_);
        }
        f_97734_ = slotAt(mouseX, mouseY);
        if (f_97734_ != null) g.m_280509_(f_97735_ + f_97734_.f_40220_, f_97736_ + f_97734_.f_40221_, f_97735_ + f_97734_.f_40220_ + 16, f_97736_ + f_97734_.f_40221_ + 16, 0x80FFFFFF);
        // The game also draws the inventory label; this stub draws only the title.
        g.m_280614_(f_96547_, f_96539_, f_97735_ + 8, f_97736_ + 6, 0xFF404040, false);
        if (!f_97732_.m_142621_().m_41619_()) g.m_280480_(f_97732_.m_142621_(), mouseX - 8, mouseY - 8);
    }

    /** A click picks up or places on the slot under the mouse (outside the image it drops the carried stack), through the menu. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        Slot slot = slotAt(mouseX, mouseY);
        boolean outside = mouseX < f_97735_ || mouseY < f_97736_ || mouseX >= f_97735_ + f_97726_ || mouseY >= f_97736_ + f_97727_;
        if (slot == null && !outside) return false;
        // The click packet: the server runs the click for the player who sent it, on the menu this screen shows.
        net.minecraft.world.entity.player.Player sender = net.minecraftforge.network.simple.SimpleChannel.wire.clientPlayer();
        // The game sends QUICK_MOVE for shift-clicks and other types for drags; this stub always
        // sends PICKUP.
        f_97732_.m_150399_(slot != null ? slot.f_40219_ : -999, button, ClickType.PICKUP, sender != null ? sender : f_96541_.f_91074_);
        return true;
    }

    private Slot slotAt(double x, double y) {
        for (Slot slot : f_97732_.f_38839_) {
            int sx = f_97735_ + slot.f_40220_, sy = f_97736_ + slot.f_40221_;
            if (x >= sx - 1 && x < sx + 17 && y >= sy - 1 && y < sy + 17) return slot;
        }
        return null;
    }
}
