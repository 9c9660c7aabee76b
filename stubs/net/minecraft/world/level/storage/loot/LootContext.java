// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

/** What a loot roll knows: the level and the parameters given. */
public class LootContext {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params = new HashMap<>();

    public LootContext(ServerLevel level) { this.level = level; }

    public <T> LootContext with(LootContextParam<T> param, T value) { if (value != null) params.put(param, value); return this; }
    public ServerLevel m_78952_() { return level; }
    @SuppressWarnings("unchecked") public <T> T m_78953_(LootContextParam<T> param) { return (T) params.get(param); }
}
