// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.player;

import net.minecraft.client.Options;

/** Movement input: impulses and key flags, read from the movement keys each tick. */
public class Input {
    public float f_108566_, f_108567_;
    public boolean f_108568_, f_108569_, f_108570_, f_108571_, f_108572_, f_108573_;

    /** Plumbing: reads the keys (sneaking slows the impulses to 30%). */
    public void tick(Options o) {
        f_108568_ = o.f_92085_.m_90857_(); f_108569_ = o.f_92087_.m_90857_();
        f_108570_ = o.f_92086_.m_90857_(); f_108571_ = o.f_92088_.m_90857_();
        f_108572_ = o.f_92089_.m_90857_(); f_108573_ = o.f_92090_.m_90857_();
        // The game passes this factor in; here fixed.
        float scale = f_108573_ ? 0.3f : 1f;
        f_108567_ = ((f_108568_ ? 1 : 0) - (f_108569_ ? 1 : 0)) * scale;
        f_108566_ = ((f_108570_ ? 1 : 0) - (f_108571_ ? 1 : 0)) * scale;
    }
}
