// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.WorldData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/** The server: an overworld and a nether sharing one world's clocks and rules, and the player list. */
public class MinecraftServer {
    private final WorldData data;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList players = new PlayerList();
    private int tickCount;
    public boolean singleplayer = true, pvp = true;

    /**
     * Builds only the overworld and the nether; the game also creates the End.
     */
    public MinecraftServer(long seed) {
        data = new WorldData(seed);
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, data));
        levels.put(Level.f_46429_, new ServerLevel(this, Level.f_46429_, data));
    }

    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public int m_129921_() { return tickCount; }
    public PlayerList m_6846_() { return players; }
    public boolean m_129792_() { return singleplayer; }
    public boolean m_129799_() { return pvp; }
    public WorldData m_129910_() { return data; }

    /** One server tick: ServerTickEvent and each level's LevelTickEvent around the level ticks. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (ServerLevel l : levels.values()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, l));
            l.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, l));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        tickCount++;
    }
}
