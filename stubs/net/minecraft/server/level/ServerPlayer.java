// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.server.level;

import java.util.OptionalInt;
import net.minecraft.core.Holder;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;

/** A player on the server: its connection, game mode, menus (with Forge's open/close events) and sounds sent to it. */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(this);
    public ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);
    private int containerCounter;
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) { super(level, name); f_8924_ = server; f_36095_.m_38946_(); }
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    @Override public boolean m_7500_() { return f_8941_.m_9290_() == ServerPlayerGameMode.GameType.CREATIVE; }
    @Override public boolean m_5833_() { return f_8941_.m_9290_() == ServerPlayerGameMode.GameType.SPECTATOR; }
    /**
     * Posts no PlayerChangeGameModeEvent, unlike Forge, whose listeners can cancel or change the
     * mode.
     */
    public boolean m_143403_(ServerPlayerGameMode.GameType mode) { if (f_8941_.m_9290_() == mode) return false; f_8941_.m_143473_(mode); return true; }

    /** Closes the open menu, creates the provider's menu with the next id and posts PlayerContainerEvent.Open. */
    public OptionalInt m_5893_(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (f_36096_ != f_36095_) m_6915_();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(containerCounter, m_150109_(), this);
        if (menu == null) return OptionalInt.empty();
        f_36096_ = menu; menu.m_38946_();
        MenuType<?> type; try { type = menu.m_6772_(); } catch (UnsupportedOperationException e) { type = null; }
        f_8906_.m_9829_(new ClientboundOpenScreenPacket(containerCounter, type, provider.m_5446_()));
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, menu));
        return OptionalInt.of(containerCounter);
    }
    /** removed() on the open menu, then PlayerContainerEvent.Close, then back to the inventory menu. */
    @Override public void m_6915_() {
        // Sends no close packet to the client, unlike the game.
        AbstractContainerMenu menu = f_36096_;
        menu.m_6877_(this);
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, menu));
        if (f_36096_ == menu) f_36096_ = f_36095_;
    }
    @Override public void m_8119_() { super.m_8119_(); f_36096_.m_38946_(); }
    /** Moves the player to a point, in another level too (as /execute in ... run tp does), with Forge's PlayerChangedDimensionEvent. */
    public void m_8999_(ServerLevel to, double x, double y, double z, float yaw, float pitch) {
        ServerLevel from = m_284548_();
        if (from != to) { m_6145_(true, true); m_284535_(to); to.m_7967_(this); }
        f_8906_.m_9774_(x, y, z, yaw, pitch);
        if (from != to) MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), to.m_46472_()));
    }
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
        f_8906_.m_9829_(new ClientboundSoundPacket(Holder.m_205709_(sound), source, m_20185_(), m_20186_(), m_20189_(), volume, pitch, m_217043_().m_188505_()));
    }
}
