// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    /** Plumbing: the host wires where encoded messages go. */
    public interface Wire {
        /**
         * A message crosses to the other side: to the client of player (PLAY_TO_CLIENT) or to the server
         * from player (PLAY_TO_SERVER). Running receive decodes it there and hands it to its consumer.
         */
        void deliver(NetworkDirection direction, ServerPlayer player, Object message, Runnable receive);
        /** The player whose client sends messages to the server. */
        ServerPlayer clientPlayer();
    }

    /** By default every message is received at once and nobody is the sending client. */
    public static Wire wire = new Wire() {
        public void deliver(NetworkDirection direction, ServerPlayer player, Object message, Runnable receive) { receive.run(); }
        public ServerPlayer clientPlayer() { return null; }
    };

    private record Message<M>(int id, Class<M> type, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    private static final List<SimpleChannel> CHANNELS = new ArrayList<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; CHANNELS.add(this); }

    /** Plumbing: every channel made so far, its name and the message types registered on it. */
    public static List<SimpleChannel> channels() { return List.copyOf(CHANNELS); }
    public ResourceLocation name() { return name; }
    public Set<Class<?>> messageTypes() { return Set.copyOf(byType.keySet()); }
    /** Plumbing: forgets every channel's messages, so a mod loaded again in the same JVM registers them afresh. */
    public static void resetAll() { for (SimpleChannel c : CHANNELS) { c.byId.clear(); c.byType.clear(); } }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer p : target.players()) transmit(NetworkDirection.PLAY_TO_CLIENT, p, message);
    }

    /**
     * With the default wire the player is null, so a server-bound consumer sees a null sender,
     * whereas Forge always gives the server the sending player.
     */
    public <M> void sendToServer(M message) { transmit(NetworkDirection.PLAY_TO_SERVER, wire.clientPlayer(), message); }

    @SuppressWarnings("unchecked")
    private <M> void transmit(NetworkDirection direction, ServerPlayer player, M message) {
        Message<M> m = (Message<M>) byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeByte(m.id);
        m.encoder.accept(message, buf);
        wire.deliver(direction, player, message, () -> receive(direction, player, buf));
    }

    /** The receiving side: the leading id picks the message, whose decoder reads the rest. */
    @SuppressWarnings("unchecked")
    private <M> void receive(NetworkDirection direction, ServerPlayer player, FriendlyByteBuf buf) {
        Message<M> m = (Message<M>) byId.get((int) buf.readUnsignedByte());
        // A message received in the direction it was not registered for is dropped.
        if (m == null || m.direction != direction) return;
        M decoded = m.decoder.apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, direction == NetworkDirection.PLAY_TO_SERVER ? player : null);
        m.consumer.accept(decoded, () -> context);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel; this.type = type; this.id = id; this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }
        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }
        /** The consumer runs as enqueued work on the main thread; the packet then counts as handled. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            consumer = (m, ctx) -> { ctx.get().enqueueWork(() -> handler.accept(m, ctx)); ctx.get().setPacketHandled(true); };
            return this;
        }

        public void add() {
            if (channel.byId.containsKey(id) || channel.byType.containsKey(type))
                throw new IllegalArgumentException("Message " + type.getName() + " or id " + id + " registered twice");
            Message<M> m = new Message<>(id, type, direction, encoder, decoder, consumer);
            channel.byId.put(id, m);
            channel.byType.put(type, m);
        }
    }
}
