// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** Shown while the local player sleeps: "Leave Bed" (the button or Escape) has the server wake the player. */
public class InBedChatScreen extends Screen {
    public InBedChatScreen() { super(Component.m_237115_("multiplayer.stopSleeping")); }

    @Override protected void m_7856_() {
        m_142416_(Button.m_253074_(Component.m_237115_("multiplayer.stopSleeping"), b -> wake()).m_252987_(f_96543_ / 2 - 100, f_96544_ - 40, 200, 20).m_253136_());
    }

    @Override public boolean m_7933_(int key, int scanCode, int modifiers) { if (key == 256) wake(); return key == 256 || super.m_7933_(key, scanCode, modifiers); }

    /** The stop-sleeping command reaches the player on the server (the client level's mirror). */
    private void wake() {
        ClientLevel l = f_96541_.f_91073_;
        if (l != null && l.mirror != null && l.mirror.m_6815_(f_96541_.f_91074_.m_19879_()) instanceof Player p && p.m_5803_()) p.m_6145_(false, true);
    }
}
