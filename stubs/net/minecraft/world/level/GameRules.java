// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

/** Boolean game rules by name; set through set(name, value). */
public class GameRules {
    public record Key(String id, boolean byDefault) {}
    public static final Key f_46132_ = new Key("mobGriefing", true);
    public static final Key f_46136_ = new Key("doTileDrops", true);
    public static final Key DO_DAYLIGHT_CYCLE = new Key("doDaylightCycle", true);
    private final Map<String, Boolean> values = new HashMap<>();

    public boolean m_46207_(Key key) { return values.getOrDefault(key.id(), key.byDefault()); }
    public void set(String id, boolean value) { values.put(id, value); }
}
