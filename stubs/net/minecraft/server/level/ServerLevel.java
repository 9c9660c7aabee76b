// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.saveddata.DimensionDataStorage;
import net.minecraft.world.level.storage.WorldData;

/** A server level: ticks its clock (overworld), block entities, entities and the sleep skip. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage storage = new DimensionDataStorage();
    private int sleeping, sleptTicks;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, WorldData data) { super(dimension, data); this.server = server; }

    @Override public MinecraftServer m_7654_() { return server; }
    public DimensionDataStorage m_8895_() { return storage; }
    public long m_7328_() { return data.seed; }
    public Entity m_8791_(UUID id) { return entity(id); }
    @Override public List<ServerPlayer> m_6907_() { List<ServerPlayer> l = new ArrayList<>(); for (Entity e : entities()) if (e instanceof ServerPlayer p && !p.m_213877_()) l.add(p); return l; }
    public void m_8878_() { sleeping = (int) m_6907_().stream().filter(p -> p.m_5803_()).count(); }

    public int m_8767_(ParticleOptions o, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        record(String.format(java.util.Locale.ROOT, "particles %s x%d at %.2f %.2f %.2f", o.m_5942_(), count, x, y, z));
        // Returns every player in the level; the game counts only players the packet reached,
        // those within 32 blocks, or 512 for long-distance particles.
        return m_6907_().size();
    }

    public void tick() {
        if (server == null || dimension.equals(f_46428_)) {
            data.gameTime++;
            if (data.rules.m_46207_(GameRules.DO_DAYLIGHT_CYCLE)) data.dayTime++;
        }
        m_8878_();
        List<ServerPlayer> players = m_6907_();
        sleptTicks = !players.isEmpty() && sleeping == players.size() ? sleptTicks + 1 : 0;
        // Here all players must sleep for 100 ticks in a row; the game uses the
        // playersSleepingPercentage rule, sets the time only when the daylight cycle rule is on,
        // and may also clear the weather.
        if (sleptTicks >= 100) {
            data.dayTime += 24000 - Math.floorMod(data.dayTime, 24000L);
            for (ServerPlayer p : players) p.m_6145_(false, false);
            record("night skipped");
            sleptTicks = 0;
        }
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) if (!be.m_58901_()) be.tick();
        for (Entity e : new ArrayList<>(entities())) if (!e.m_213877_() && e.m_9236_() == this) e.m_8119_();
        pruneEntities();
    }

    /** Host plumbing for save-load: block entities and entities (not players) are rebuilt from their saved tags, saved data reloads. */
    public void saveAndReload() {
        List<CompoundTag> saved = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities())) {
            if (e instanceof net.minecraft.world.entity.player.Player) continue;
            CompoundTag tag = new CompoundTag();
            if (e.m_20223_(tag)) saved.add(tag);
            e.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        }
        entities.values().removeIf(e -> !(e instanceof net.minecraft.world.entity.player.Player));
        for (CompoundTag tag : saved) net.minecraft.world.entity.EntityType.m_20642_(tag, this).ifPresent(this::m_7967_);
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            CompoundTag tag = be.m_187482_();
            m_46747_(be.m_58899_());
            BlockEntity fresh = m_8055_(be.m_58899_()).m_60734_().newBlockEntity(be.m_58899_(), m_8055_(be.m_58899_()));
            if (fresh == null) continue;
            fresh.m_142466_(tag);
            m_151523_(fresh);
        }
        storage.saveAndUnload();
    }
}
