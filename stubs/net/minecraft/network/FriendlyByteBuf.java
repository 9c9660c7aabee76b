// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.network;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/** A growable big-endian byte buffer with a reader and a writer index (stand-in for Netty's ByteBuf). */
public class FriendlyByteBuf {
    private byte[] data;
    private int reader, writer;

    public FriendlyByteBuf() { data = new byte[64]; }
    public FriendlyByteBuf(byte[] bytes) { data = bytes.clone(); writer = bytes.length; }


    public FriendlyByteBuf writeByte(int b) {
        if (writer == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writer++] = (byte) b; return this;
    }
    public FriendlyByteBuf writeBytes(byte[] b) { for (byte x : b) writeByte(x); return this; }
    public byte readByte() { if (reader >= writer) throw new IndexOutOfBoundsException("read past end of buffer"); return data[reader++]; }
    public byte[] readBytes(int n) { byte[] b = new byte[n]; for (int i = 0; i < n; i++) b[i] = readByte(); return b; }
    public short readUnsignedByte() { return (short) (readByte() & 0xFF); }
    public FriendlyByteBuf writeBoolean(boolean b) { return writeByte(b ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }
    public FriendlyByteBuf writeInt(int v) { for (int s = 24; s >= 0; s -= 8) writeByte(v >>> s); return this; }
    public int readInt() { int v = 0; for (int i = 0; i < 4; i++) v = v << 8 | readUnsignedByte(); return v; }
    public FriendlyByteBuf writeLong(long v) { writeInt((int) (v >>> 32)); return writeInt((int) v); }
    public long readLong() { return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL; }
    public FriendlyByteBuf writeFloat(float v) { return writeInt(Float.floatToIntBits(v)); }
    public float readFloat() { return Float.intBitsToFloat(readInt()); }
    public FriendlyByteBuf writeDouble(double v) { return writeLong(Double.doubleToLongBits(v)); }
    public double readDouble() { return Double.longBitsToDouble(readLong()); }

    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) { writeByte(v & 0x7F | 0x80); v >>>= 7; }
        return writeByte(v);
    }
    public int m_130242_() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte(); v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        // The game throws Netty's EncoderException here and DecoderException on a bad read, not
        // these exceptions.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (" + s.length() + " > " + maxLength + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        return m_130130_(b.length).writeBytes(b);
    }
    public String m_130136_(int maxLength) {
        int n = m_130242_();
        if (n > maxLength * 4 || n < 0) throw new IllegalStateException("String too long: " + n + " bytes");
        String s = new String(readBytes(n), StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("String too long: " + s.length());
        return s;
    }
    public FriendlyByteBuf m_130077_(UUID id) { writeLong(id.getMostSignificantBits()); return writeLong(id.getLeastSignificantBits()); }
    public UUID m_130259_() { return new UUID(readLong(), readLong()); }
    public FriendlyByteBuf m_130064_(BlockPos p) { return writeLong(p.m_121878_()); }
    public BlockPos m_130135_() { return BlockPos.m_122022_(readLong()); }
    public FriendlyByteBuf m_130068_(Enum<?> e) { return m_130130_(e.ordinal()); }
    public <T extends Enum<T>> T m_130066_(Class<T> type) { return type.getEnumConstants()[m_130242_()]; }

    /** A compound tag in the binary tag format behind a length, or length 0 for null. */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        // The game writes the tag itself with no length before it, a 0 type byte for null, and
        // caps reading at 2 MiB; this stub puts a length before the body and has no cap.
        if (tag == null) return m_130130_(0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try { tag.write(new DataOutputStream(bytes)); } catch (IOException e) { throw new UncheckedIOException(e); }
        return m_130130_(bytes.size()).writeBytes(bytes.toByteArray());
    }
    public CompoundTag m_130260_() {
        int n = m_130242_();
        if (n == 0) return null;
        try { return (CompoundTag) Tag.read((byte) 10, new DataInputStream(new ByteArrayInputStream(readBytes(n)))); }
        catch (IOException e) { throw new UncheckedIOException(e); }
    }
    /** An item stack as its saved tag (ItemStack.m_41739_ save / m_41712_ of), or none for the empty stack. */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        if (stack.m_41619_()) return writeBoolean(false);
        // The game sends the item id, the count as a byte and the stack's share tag, not the full
        // saved tag.
        writeBoolean(true); return m_130079_(stack.m_41739_(new CompoundTag()));
    }
    public ItemStack m_130267_() { return readBoolean() ? ItemStack.m_41712_(m_130260_()) : ItemStack.f_41583_; }
}
