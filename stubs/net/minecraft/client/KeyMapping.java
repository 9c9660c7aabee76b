// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

/** A key binding; mouse buttons use key codes -1 - button. Key state comes from the host's input plumbing. */
public class KeyMapping {
    static final List<KeyMapping> ALL = new ArrayList<>();
    private final int key;
    private boolean down;

    public KeyMapping(String name, int key, String category) { this.key = key; ALL.add(this); }

    public boolean m_90857_() { return down; }
    /**
     * Ignores scanCode; the game matches it when key is -1.
     */
    public boolean m_90832_(int key, int scanCode) { return key >= 0 && key == this.key; }

    /** Plumbing: a key (or mouse button as -1 - button) went down or up. */
    public static void set(int key, boolean down) {
        for (KeyMapping k : ALL) if (k.key == key) k.down = down;
    }

    public static void releaseAll() { for (KeyMapping k : ALL) k.down = false; }
}
