/*
 * Defines the mod's single Forge SimpleChannel and every message that crosses it: server-to-client
 * cues for ores, doors, beds, lighters, crafting, furnaces, chests, captions and ambush visuals,
 * and client-to-server input such as taps, touches, pointer moves and catches. Server code calls
 * the static send helpers, which pick the audience: one player, or everyone near a block or player
 * in the same dimension. Client code calls the sendToServer helpers. register() binds each record
 * type to a fixed index, an encoder, a decoder that reads fields back in the order they were
 * written, and a handler run on the main thread. Some client-bound handlers first check value
 * ranges; all of them pass the message on only when running on the client, while server-bound
 * handlers resolve the sender and forward to game logic. register() must run before any helper
 * sends, because the channel can only encode types registered on it.
 */
package dev.obrofen;

import dev.obrofen.client.AmbushRenderer;
import dev.obrofen.client.BedClient;
import dev.obrofen.client.BedEffects;
import dev.obrofen.client.ChestEffects;
import dev.obrofen.client.ClientReactions;
import dev.obrofen.client.CraftEffects;
import dev.obrofen.client.DoorFace;
import dev.obrofen.client.DoorGrabClient;
import dev.obrofen.client.FurnaceSmoke;
import dev.obrofen.client.LighterClient;
import dev.obrofen.client.Subtitles;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetwork {
    /**
     * Both acceptance predicates below are PROTOCOL::equals, so client and server only agree on
     * this channel when they report the identical string; any change to a message's byte layout
     * needs a new value here, or mismatched builds would misread each other's packets.
     */
    private static final String PROTOCOL = "27";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("tsundereblocks", "reactions"), () -> PROTOCOL,
            PROTOCOL::equals, PROTOCOL::equals);

    /**
     * Kind codes carried in Reaction; Reaction.handle accepts only the span REFUSE..HEART (0..5),
     * and send() routes HEART to a single player instead of to everyone nearby.
     */
    public static final int REFUSE = 0, ACCEPT = 1, BED = 2, FURNACE = 3, ORE = 4, HEART = 5;

    public record CraftTap(int menu) {}

    /**
     * Client-side call; the server handler ignores it unless the sender's open menu is a
     * NyaCraftMenu whose f_38840_ equals this number, so a tap aimed at a menu that has since
     * closed does nothing.
     */
    public static void craftTap(int menu) {
        CHANNEL.sendToServer(new CraftTap(menu));
    }

    /**
     * mask is written as one byte and read back unsigned, so only its low 8 bits arrive, in the
     * range 0..255.
     */
    public record OreSkin(BlockPos pos, int mask, Direction from, Direction to,
                          boolean animate, boolean locked) {}

    /**
     * Non-animated changes go to this player alone; animated ones go to every player within 24
     * blocks of the point half a block in from the ore's coordinates, in the player's dimension.
     */
    public static void ore(ServerPlayer p, OreSkin m) {
        if (!m.animate) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), m);
            return;
        }
        CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                m.pos.m_123341_() + .5, m.pos.m_123342_() + .5, m.pos.m_123343_() + .5, 24,
                p.m_9236_().m_46472_())), m);
    }

    /** Sends the skin change to every player near the ore. */
    public static void oreNearby(ServerLevel level, OreSkin m) {
        // Takes the dimension from the level rather than from a player, so it can be used when no
        // particular player triggered the change.
        CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                m.pos.m_123341_() + .5, m.pos.m_123342_() + .5, m.pos.m_123343_() + .5, 24,
                level.m_46472_())), m);
    }

    /**
     * The phase travels in Reaction's anger slot with kind HEART, and Reaction.handle drops any
     * anger above 6, so a phase of 7 or more never reaches the client.
     */
    public static void heartScene(ServerLevel level, BlockPos pos, int phase, UUID actor) {
        CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                pos.m_123341_() + .5, pos.m_123342_() + .5, pos.m_123343_() + .5, 24,
                level.m_46472_())), new Reaction(pos, HEART, Direction.UP, phase, actor));
    }

    public record OreTouch(BlockPos pos) {}

    /**
     * Client-side call; the server passes the position to ShyVeins.touch only when the packet has
     * a sender.
     */
    public static void touch(BlockPos pos) {
        CHANNEL.sendToServer(new OreTouch(pos));
    }

    public record Hold(BlockPos pos) {}

    /**
     * Same path as touch, but the server calls ShyVeins.hold.
     */
    public static void hold(BlockPos pos) {
        CHANNEL.sendToServer(new Hold(pos));
    }

    public record CraftVisual(int menu, int item, int from, int to, ItemStack stack) {}

    /**
     * Goes only to the given player; the client hands it to CraftEffects.receive without a range
     * check.
     */
    public static void craft(ServerPlayer p, CraftVisual m) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), m);
    }

    /**
     * stage is sent as a single unsigned byte, so values above 255 wrap; session is echoed back in
     * BedWake so the server can match a wake request to its scene.
     */
    public record BedScene(int entity, UUID session, int stage, int age, float progress,
                           BlockPos foot, Direction facing) {}

    public record BedWake(int entity, UUID session) {}

    public static void bed(ServerPlayer p, BedScene m) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), m);
    }

    /**
     * Client-side call carrying the entity number and session from a received BedScene; the server
     * forwards both to BedScenes.wake.
     */
    public static void wakeBed(int entity, UUID session) {
        CHANNEL.sendToServer(new BedWake(entity, session));
    }

    public record BedSignal(int kind, int ticks) {}

    /**
     * kind is cut to one byte on the wire, so a kind of 258 arrives as 2.
     */
    public static void bedSignal(ServerPlayer p, int kind, int ticks) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new BedSignal(kind, ticks));
    }

    public record LighterCue(int hand, int variant) {}

    /**
     * The client drops the cue unless hand is below 2 and variant below 3.
     */
    public static void lighter(ServerPlayer p, int hand, int variant) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new LighterCue(hand, variant));
    }

    /**
     * cue must index LighterCompanion.SOUNDS on the client, otherwise the message is dropped
     * there.
     */
    public record LighterReaction(int cue, int hand, boolean positional, BlockPos pos) {}

    public static void lighterReaction(ServerPlayer p, LighterReaction m) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), m);
    }

    /**
     * side must be exactly 1 or -1 for the client to accept it; it is written and read as a signed
     * byte so -1 survives the round trip, while line and expression are read unsigned.
     */
    public record DoorCue(BlockPos pos, int line, int expression, int ticks, boolean slap, int side) {}

    /**
     * The acting player gets the full cue; others receive a copy whose line is 0.
     */
    public static void door(ServerPlayer p, DoorCue m) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), m);
        // Other players within 24 blocks get the same cue without its line.
        for (ServerPlayer other : p.m_284548_().m_6907_()) {
            // The other != p test keeps the actor from getting the message twice; the distance
            // value is compared against 24 * 24, which is 576.
            if (other != p && other.m_20238_(Vec3.m_82512_(m.pos)) < 24 * 24)
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> other),
                        new DoorCue(m.pos, 0, m.expression, m.ticks, m.slap, m.side));
        }
    }

    /**
     * Unlike door(), this broadcasts one identical message to all players within 12 blocks of a
     * point one block above the position's y value, including the actor.
     */
    public static void doorScene(ServerPlayer p, DoorCue m) {
        CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                m.pos.m_123341_() + .5, m.pos.m_123342_() + 1, m.pos.m_123343_() + .5, 12,
                p.m_9236_().m_46472_())), m);
    }

    public record DoorStatus(BlockPos pos, int trust, int lockTicks) {}

    /**
     * With nearby set, every player within 24 blocks sees the status; otherwise only p. The client
     * drops it unless trust is in -1..100 and lockTicks in 0..200.
     */
    public static void doorStatus(ServerPlayer p, DoorStatus m, boolean nearby) {
        if (nearby)
            CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                    m.pos.m_123341_() + .5, m.pos.m_123342_() + 1, m.pos.m_123343_() + .5, 24,
                    p.m_9236_().m_46472_())), m);
        else
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), m);
    }

    /**
     * token identifies one grab; the client echoes it in DoorGripTap so the server can tell which
     * grab a tap belongs to.
     */
    public record DoorGrip(UUID token, BlockPos pos, int stage, int age, float yaw, int taps) {}

    public record DoorGripTap(UUID token) {}

    public static void grab(ServerPlayer p, DoorGrip m) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), m);
    }

    /**
     * Client-side call; the server passes the token to DoorGrab.tap when the packet has a sender.
     */
    public static void grabTap(UUID token) {
        CHANNEL.sendToServer(new DoorGripTap(token));
    }

    /**
     * token links this state to later CraftPointer, CraftFlightFrame and CraftCatch messages for
     * the same flight.
     */
    public record CraftFlightState(int menu, UUID token, int seed, boolean active, ItemStack stack) {}

    public record CraftCatch(int menu, UUID token, double age, double x, double y) {}

    public static void flight(ServerPlayer p, CraftFlightState m) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), m);
    }

    /**
     * Client-side report; the server calls catchResult only if the sender's open menu is a
     * NyaCraftMenu whose f_38840_ equals menu.
     */
    public static void catchCraft(int menu, UUID token, double age, double x, double y) {
        CHANNEL.sendToServer(new CraftCatch(menu, token, age, x, y));
    }

    public record CraftPointer(int menu, UUID token, int width, int height, double x, double y) {}

    public record CraftFlightFrame(int menu, UUID token, double x, double y) {}

    /**
     * Client-side report of pointer position together with the width and height it was measured
     * against; the server applies the same menu check as for catches.
     */
    public static void pointer(int menu, UUID token, int width, int height, double x, double y) {
        CHANNEL.sendToServer(new CraftPointer(menu, token, width, height, x, y));
    }

    public static void flightFrame(ServerPlayer p, CraftFlightFrame m) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), m);
    }

    /**
     * Only the low 8 bits of mask are sent.
     */
    public record FurnacePuff(int menu, int mask) {}

    public static void furnacePuff(ServerPlayer p, FurnacePuff m) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), m);
    }

    /**
     * slot and kind are each one unsigned byte on the wire, so values above 255 wrap, for example
     * slot 260 arrives as 4.
     */
    public record ChestCue(int menu, int slot, int kind, ItemStack stack) {}

    public static void chestCue(ServerPlayer p, ChestCue m) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), m);
    }

    /**
     * Each index from 0 to 23 is used by exactly one message type, and the index, not the order of
     * these calls, decides how a packet is recognised; reusing an index or changing an encoder
     * without its decoder breaks decoding on the other side.
     */
    public static void register() {
        CHANNEL.messageBuilder(ChestCue.class, 23, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> { b.m_130130_(m.menu); b.writeByte(m.slot); b.writeByte(m.kind); b.m_130055_(m.stack); })
                .decoder(b -> new ChestCue(b.m_130242_(), b.readUnsignedByte(),
                        b.readUnsignedByte(), b.m_130267_()))
                .consumerMainThread((m, c) -> {
                    // The nested supplier means the client class is only touched when running on
                    // the client, so a dedicated server never loads it.
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ChestEffects.receive(m));
                    // The packet is marked handled on every path, including when the message is
                    // ignored.
                    c.get().setPacketHandled(true);
                }).add();
        CHANNEL.messageBuilder(FurnacePuff.class, 22, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> { b.m_130130_(m.menu); b.writeByte(m.mask); })
                .decoder(b -> new FurnacePuff(b.m_130242_(), b.readUnsignedByte()))
                .consumerMainThread((m, c) -> {
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> FurnaceSmoke.receive(m));
                    c.get().setPacketHandled(true);
                }).add();
        // Four values are written before the two doubles, and the decoder reads them back in that
        // same order; both must change together.
        CHANNEL.messageBuilder(CraftPointer.class, 20, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> { b.m_130130_(m.menu); b.m_130077_(m.token); b.m_130130_(m.width);
                    b.m_130130_(m.height); b.writeDouble(m.x); b.writeDouble(m.y); })
                .decoder(b -> new CraftPointer(b.m_130242_(), b.m_130259_(), b.m_130242_(),
                        b.m_130242_(), b.readDouble(), b.readDouble()))
                .consumerMainThread((m, c) -> {
                    ServerPlayer p = c.get().getSender();
                    // Drops the pointer if the sender is gone, the open menu is not a
                    // NyaCraftMenu, or it is a different menu from the one the client reported.
                    if (p != null && p.f_36096_ instanceof NyaCraftMenu menu
                            && menu.f_38840_ == m.menu)
                        menu.pointer(p, m.token, m.width, m.height, m.x, m.y);
                    c.get().setPacketHandled(true);
                }).add();
        CHANNEL.messageBuilder(CraftFlightFrame.class, 21, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> { b.m_130130_(m.menu); b.m_130077_(m.token); b.writeDouble(m.x); b.writeDouble(m.y); })
                .decoder(b -> new CraftFlightFrame(b.m_130242_(), b.m_130259_(), b.readDouble(), b.readDouble()))
                .consumerMainThread((m, c) -> {
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> CraftEffects.frame(m));
                    c.get().setPacketHandled(true);
                }).add();
        CHANNEL.messageBuilder(CraftFlightState.class, 18, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> { b.m_130130_(m.menu); b.m_130077_(m.token); b.writeInt(m.seed);
                    b.writeBoolean(m.active); b.m_130055_(m.stack); })
                .decoder(b -> new CraftFlightState(b.m_130242_(), b.m_130259_(), b.readInt(),
                        b.readBoolean(), b.m_130267_()))
                .consumerMainThread((m, c) -> {
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> CraftEffects.flight(m));
                    c.get().setPacketHandled(true);
                }).add();
        CHANNEL.messageBuilder(CraftCatch.class, 19, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> { b.m_130130_(m.menu); b.m_130077_(m.token); b.writeDouble(m.age);
                    b.writeDouble(m.x); b.writeDouble(m.y); })
                .decoder(b -> new CraftCatch(b.m_130242_(),
                        b.m_130259_(), b.readDouble(), b.readDouble(), b.readDouble()))
                .consumerMainThread((m, c) -> {
                    ServerPlayer p = c.get().getSender();
                    if (p != null && p.f_36096_ instanceof NyaCraftMenu menu
                            && menu.f_38840_ == m.menu)
                        menu.catchResult(p, m.token, m.age, m.x, m.y);
                    c.get().setPacketHandled(true);
                }).add();
        // stage and taps are single bytes read unsigned, so they arrive as 0..255 before the
        // handler's tighter bounds.
        CHANNEL.messageBuilder(DoorGrip.class, 16, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> { b.m_130077_(m.token); b.m_130064_(m.pos); b.writeByte(m.stage);
                    b.m_130130_(m.age); b.writeFloat(m.yaw); b.writeByte(m.taps); })
                .decoder(b -> new DoorGrip(b.m_130259_(), b.m_130135_(), b.readUnsignedByte(),
                        b.m_130242_(), b.readFloat(), b.readUnsignedByte()))
                .consumerMainThread((m, c) -> {
                    // Accepts only stage up to 2, age 0..400, a finite yaw and at most 4 taps;
                    // anything else is silently dropped but still marked handled.
                    if (m.stage <= 2 && m.age >= 0 && m.age <= 400
                            && Float.isFinite(m.yaw) && m.taps <= 4)
                        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DoorGrabClient.receive(m));
                    c.get().setPacketHandled(true);
                }).add();
        CHANNEL.messageBuilder(DoorGripTap.class, 17, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.m_130077_(m.token))
                .decoder(b -> new DoorGripTap(b.m_130259_()))
                .consumerMainThread((m, c) -> {
                    ServerPlayer p = c.get().getSender();
                    if (p != null) DoorGrab.tap(p, m.token);
                    c.get().setPacketHandled(true);
                }).add();
        CHANNEL.messageBuilder(DoorStatus.class, 15, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> { b.m_130064_(m.pos); b.writeInt(m.trust); b.writeInt(m.lockTicks); })
                .decoder(b -> new DoorStatus(b.m_130135_(), b.readInt(), b.readInt()))
                .consumerMainThread((m, c) -> {
                    // trust and lockTicks are full signed ints here, so the lower bounds -1 and 0
                    // are real checks.
                    if (m.trust >= -1 && m.trust <= 100 && m.lockTicks >= 0 && m.lockTicks <= 200)
                        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DoorFace.status(m));
                    c.get().setPacketHandled(true);
                }).add();
        CHANNEL.messageBuilder(DoorCue.class, 14, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> { b.m_130064_(m.pos); b.writeByte(m.line); b.writeByte(m.expression);
                    b.m_130130_(m.ticks); b.writeBoolean(m.slap); b.writeByte(m.side); })
                .decoder(b -> new DoorCue(b.m_130135_(), b.readUnsignedByte(),
                        b.readUnsignedByte(), b.m_130242_(), b.readBoolean(), b.readByte()))
                .consumerMainThread((m, c) -> {
                    // Bounds the line by DoorAudio.TICKS and excludes the single value 56, caps
                    // expression below 9, requires ticks in 1..1199, and requires side to be 1 or
                    // -1; a side of -1 written as a byte reads back as -1, while 255 would also
                    // read back as -1.
                    if (m.line >= 0 && m.line < DoorAudio.TICKS.length && m.line != 56
                            && m.expression < 9 && m.ticks > 0 && m.ticks < 1200
                            && (m.side == 1 || m.side == -1))
                        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DoorFace.receive(m));
                    c.get().setPacketHandled(true);
                }).add();
        CHANNEL.messageBuilder(LighterReaction.class, 13, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> { b.writeByte(m.cue); b.writeByte(m.hand); b.writeBoolean(m.positional); b.m_130064_(m.pos); })
                .decoder(b -> new LighterReaction(b.readUnsignedByte(), b.readUnsignedByte(), b.readBoolean(), b.m_130135_()))
                .consumerMainThread((m, c) -> {
                    // Both fields are read unsigned, so only the upper bounds need checking.
                    if (m.cue < LighterCompanion.SOUNDS.length && m.hand < 2)
                        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> LighterClient.receiveReaction(m));
                    c.get().setPacketHandled(true);
                }).add();
        CHANNEL.messageBuilder(LighterCue.class, 12, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> { b.writeByte(m.hand); b.writeByte(m.variant); })
                .decoder(b -> new LighterCue(b.readUnsignedByte(), b.readUnsignedByte()))
                .consumerMainThread((m, c) -> {
                    if (m.hand < 2 && m.variant < 3)
                        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> LighterClient.receive(m));
                    c.get().setPacketHandled(true);
                }).add();
        CHANNEL.messageBuilder(BedSignal.class, 11, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> { b.writeByte(m.kind); b.m_130130_(m.ticks); })
                .decoder(b -> new BedSignal(b.readUnsignedByte(), b.m_130242_()))
                .consumerMainThread((m, c) -> {
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> BedEffects.signal(m));
                    c.get().setPacketHandled(true);
                }).add();
        // Fields are written as entity, session, stage, age, progress, foot, facing; the decoder
        // rebuilds the record in that order.
        CHANNEL.messageBuilder(BedScene.class, 9, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> { b.m_130130_(m.entity); b.m_130077_(m.session); b.writeByte(m.stage);
                    b.m_130130_(m.age); b.writeFloat(m.progress); b.m_130064_(m.foot);
                    b.m_130068_(m.facing); })
                .decoder(b -> new BedScene(b.m_130242_(), b.m_130259_(),
                        b.readUnsignedByte(), b.m_130242_(), b.readFloat(),
                        b.m_130135_(), b.m_130066_(Direction.class)))
                .consumerMainThread((m, c) -> {
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> BedClient.receive(m));
                    c.get().setPacketHandled(true);
                }).add();
        CHANNEL.messageBuilder(BedWake.class, 10, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> { b.m_130130_(m.entity); b.m_130077_(m.session); })
                .decoder(b -> new BedWake(b.m_130242_(), b.m_130259_()))
                .consumerMainThread((m, c) -> {
                    ServerPlayer p = c.get().getSender();
                    if (p != null) BedScenes.wake(p, m.entity, m.session);
                    c.get().setPacketHandled(true);
                }).add();
        // from and to are written as enum values and read back as Direction constants; the order
        // is position, mask, from, to, animate, locked.
        CHANNEL.messageBuilder(OreSkin.class, 8, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> { b.m_130064_(m.pos); b.writeByte(m.mask); b.m_130068_(m.from);
                    b.m_130068_(m.to); b.writeBoolean(m.animate); b.writeBoolean(m.locked); })
                .decoder(b -> new OreSkin(b.m_130135_(), b.readUnsignedByte(),
                        b.m_130066_(Direction.class), b.m_130066_(Direction.class),
                        b.readBoolean(), b.readBoolean()))
                .consumerMainThread((m, c) -> {
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientReactions.skin(m));
                    c.get().setPacketHandled(true);
                }).add();
        CHANNEL.messageBuilder(OreTouch.class, 7, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.m_130064_(m.pos))
                .decoder(b -> new OreTouch(b.m_130135_()))
                .consumerMainThread((m, c) -> {
                    ServerPlayer p = c.get().getSender();
                    if (p != null) ShyVeins.touch(p, m.pos);
                    c.get().setPacketHandled(true);
                }).add();
        CHANNEL.messageBuilder(CraftTap.class, 6, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.m_130130_(m.menu))
                .decoder(b -> new CraftTap(b.m_130242_()))
                .consumerMainThread((m, c) -> {
                    ServerPlayer p = c.get().getSender();
                    // Compares the menu number before the type check; the tap only reaches
                    // NyaCraftMenu.tap when both pass.
                    if (p != null && p.f_36096_.f_38840_ == m.menu
                            && p.f_36096_ instanceof NyaCraftMenu menu) menu.tap(p);
                    c.get().setPacketHandled(true);
                }).add();
        CHANNEL.messageBuilder(Hold.class, 4, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.m_130064_(m.pos))
                .decoder(b -> new Hold(b.m_130135_()))
                .consumerMainThread((m, c) -> {
                    ServerPlayer p = c.get().getSender();
                    if (p != null) ShyVeins.hold(p, m.pos);
                    c.get().setPacketHandled(true);
                }).add();
        CHANNEL.messageBuilder(CraftVisual.class, 5, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> { b.m_130130_(m.menu); b.m_130130_(m.item); b.m_130130_(m.from); b.m_130130_(m.to); b.m_130055_(m.stack); })
                .decoder(b -> new CraftVisual(b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130267_()))
                .consumerMainThread((m, c) -> {
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> CraftEffects.receive(m));
                    c.get().setPacketHandled(true);
                }).add();
        // trust and anger are single unsigned bytes, which is why bond() clamps them to 0..100 and
        // 0..6 before sending.
        CHANNEL.messageBuilder(BondMeter.class, 2, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> { b.m_130064_(m.pos); b.writeByte(m.trust); b.writeByte(m.anger);
                    b.writeBoolean(m.home); b.m_130130_(m.menu); })
                .decoder(b -> new BondMeter(b.m_130135_(), b.readUnsignedByte(),
                        b.readUnsignedByte(), b.readBoolean(), b.m_130242_()))
                .consumerMainThread((m, c) -> {
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> Subtitles.bond(m));
                    c.get().setPacketHandled(true);
                }).add();
        // Each Vec3 is sent as three doubles in field order, and the decoder reads them left to
        // right into new vectors, so start, target, end and state come back in sequence.
        CHANNEL.messageBuilder(Ambush.class, 3, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> { b.writeDouble(m.start.f_82479_); b.writeDouble(m.start.f_82480_); b.writeDouble(m.start.f_82481_);
                    b.m_130064_(m.target); b.writeDouble(m.end.f_82479_); b.writeDouble(m.end.f_82480_); b.writeDouble(m.end.f_82481_);
                    b.m_130130_(m.state); })
                .decoder(b -> new Ambush(new Vec3(b.readDouble(), b.readDouble(), b.readDouble()),
                        b.m_130135_(), new Vec3(b.readDouble(), b.readDouble(), b.readDouble()),
                        b.m_130242_()))
                .consumerMainThread((m, c) -> {
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> AmbushRenderer.add(m));
                    c.get().setPacketHandled(true);
                }).add();
        // The same bound 128 is passed when writing and when reading the key, so both sides agree
        // on the limit.
        CHANNEL.messageBuilder(Caption.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> { b.m_130072_(m.key, 128); b.m_130064_(m.pos); })
                .decoder(b -> new Caption(b.m_130136_(128), b.m_130135_()))
                .consumerMainThread((m, c) -> {
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> Subtitles.add(m.key, m.pos));
                    c.get().setPacketHandled(true);
                }).add();
        // Uses the record's own methods; validation happens inside Reaction.handle.
        CHANNEL.messageBuilder(Reaction.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Reaction::encode).decoder(Reaction::decode)
                .consumerMainThread(Reaction::handle).add();
    }

    public record Caption(String key, BlockPos pos) {}

    public record BondMeter(BlockPos pos, int trust, int anger, boolean home, int menu) {}

    public record Ambush(Vec3 start, BlockPos target, Vec3 end, int state) {}

    /**
     * Clamps before encoding because both values travel as one unsigned byte: trust 150 is sent as
     * 100, anger -3 as 0. The menu number is taken from the player's open container at send time.
     */
    public static void bond(ServerPlayer p, BlockPos pos, int trust, int anger, boolean home) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new BondMeter(pos,
                Math.max(0, Math.min(100, trust)), Math.max(0, Math.min(6, anger)),
                home, p.f_36096_.f_38840_));
    }

    /**
     * Broadcasts within 32 blocks of the player's own position, a wider radius than the
     * block-centred cues.
     */
    public static void ambush(ServerPlayer p, Ambush m) {
        CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                p.m_20185_(), p.m_20186_(), p.m_20189_(), 32,
                p.m_9236_().m_46472_())), m);
    }

    /**
     * Only this player sees the caption.
     */
    public static void say(ServerPlayer player, BlockPos pos, String key) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Caption(key, pos));
    }

    /** Shows the caption to every player within range of the block. */
    public static void sayNearby(ServerPlayer player, BlockPos pos, String key, double range) {
        // The radius is caller-chosen here, unlike the fixed 24 used elsewhere.
        CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                pos.m_123341_() + .5, pos.m_123342_() + .5, pos.m_123343_() + .5, range,
                player.m_9236_().m_46472_())), new Caption(key, pos));
    }

    public static void send(ServerPlayer player, BlockPos pos, int kind) {
        // Shortcut with face UP and anger 0.
        send(player, pos, kind, Direction.UP, 0);
    }

    /**
     * anger is capped at 6 so it passes Reaction.handle's limit; the sender's UUID is always
     * attached as the actor.
     */
    public static void send(ServerPlayer player, BlockPos pos, int kind, Direction face, int anger) {
        // HEART reactions go only to the acting player; all other kinds go to everyone within 24
        // blocks of the block.
        if (kind == HEART) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new Reaction(pos, kind, face, Math.min(6, anger), player.m_20148_()));
            return;
        }
        CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                pos.m_123341_() + .5, pos.m_123342_() + .5, pos.m_123343_() + .5, 24,
                player.m_9236_().m_46472_())),
                new Reaction(pos, kind, face, Math.min(6, anger), player.m_20148_()));
    }

    /**
     * The only message that encodes, decodes and handles itself; the channel registers it under
     * index 0.
     */
    public record Reaction(BlockPos pos, int kind, Direction face, int anger, UUID actor) {
        void encode(FriendlyByteBuf b) {
            // The order pos, kind, face, anger, actor must match decode exactly.
            b.m_130064_(pos); b.writeByte(kind); b.m_130068_(face); b.writeByte(anger); b.m_130077_(actor);
        }

        static Reaction decode(FriendlyByteBuf b) {
            // kind and anger come back as 0..255, so a value written from a negative int arrives
            // large and fails handle's range check.
            return new Reaction(b.m_130135_(), b.readUnsignedByte(), b.m_130066_(Direction.class),
                    b.readUnsignedByte(), b.m_130259_());
        }

        static void handle(Reaction message, Supplier<NetworkEvent.Context> context) {
            // Rejects kinds outside REFUSE..HEART and anger above 6, still marking the packet
            // handled so it is not reported as unhandled.
            if (message.kind < REFUSE || message.kind > HEART || message.anger > 6) {
                context.get().setPacketHandled(true);
                return;
            }
            // Only on the client does the validated message reach ClientReactions.receive.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientReactions.receive(message));
            context.get().setPacketHandled(true);
        }
    }
}
