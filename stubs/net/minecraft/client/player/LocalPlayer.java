// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/** The player this client plays: its movement input, and closing a menu also closes the screen. */
public class LocalPlayer extends AbstractClientPlayer {
    public final Input f_108618_ = new Input();

    public LocalPlayer(ClientLevel level, String name) { super(level, name); }

    @Override public void m_6915_() { super.m_6915_(); Minecraft.m_91087_().m_91152_(null); }
}
