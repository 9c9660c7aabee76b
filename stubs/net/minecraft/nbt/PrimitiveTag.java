// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.nbt;

import java.io.*;
import java.util.Arrays;

/** One class for the game's number and array tags (byte, short, int, long, float, double, byte[], int[], long[]). */
public final class PrimitiveTag implements Tag {
    final byte id;
    final Object value;
    PrimitiveTag(byte id, Object value) { this.id = id; this.value = value; }

    public byte m_7060_() { return id; }
    public PrimitiveTag m_6426_() {
        Object v = value instanceof byte[] b ? b.clone() : value instanceof int[] i ? i.clone() : value instanceof long[] l ? l.clone() : value;
        return new PrimitiveTag(id, v);
    }
    Number number() { return value instanceof Number n ? n : null; }
    public String m_7916_() { return toString(); }

    public void write(DataOutput out) throws IOException {
        switch (id) {
            case 1 -> out.writeByte((Byte) value);
            case 2 -> out.writeShort((Short) value);
            case 3 -> out.writeInt((Integer) value);
            case 4 -> out.writeLong((Long) value);
            case 5 -> out.writeFloat((Float) value);
            case 6 -> out.writeDouble((Double) value);
            case 7 -> { byte[] a = (byte[]) value; out.writeInt(a.length); out.write(a); }
            case 11 -> { int[] a = (int[]) value; out.writeInt(a.length); for (int x : a) out.writeInt(x); }
            default -> { long[] a = (long[]) value; out.writeInt(a.length); for (long x : a) out.writeLong(x); }
        }
    }
    static PrimitiveTag read(byte id, DataInput in) throws IOException {
        Object v = switch (id) {
            case 1 -> in.readByte();
            case 2 -> in.readShort();
            case 3 -> in.readInt();
            case 4 -> in.readLong();
            case 5 -> in.readFloat();
            case 6 -> in.readDouble();
            case 7 -> { byte[] a = new byte[in.readInt()]; in.readFully(a); yield a; }
            case 11 -> { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); yield a; }
            case 12 -> { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); yield a; }
            default -> throw new IOException("bad tag type " + id);
        };
        return new PrimitiveTag(id, v);
    }
    public boolean equals(Object o) { return o instanceof PrimitiveTag p && p.id == id && Arrays.deepEquals(new Object[]{value}, new Object[]{p.value}); }
    public int hashCode() { return Arrays.deepHashCode(new Object[]{value}); }
    public String toString() {
        return switch (id) {
            case 1 -> value + "b"; case 2 -> value + "s"; case 4 -> value + "L"; case 5 -> value + "f"; case 6 -> value + "d";
            // Byte and long array elements print without the B and L suffix the game adds to each
            // one, so new byte[]{1,2} gives [B;1,2] here but [B;1B,2B] in the game.
            case 7 -> "[B;" + Arrays.toString((byte[]) value).replaceAll("[\\[\\] ]", "") + "]";
            case 11 -> "[I;" + Arrays.toString((int[]) value).replaceAll("[\\[\\] ]", "") + "]";
            case 12 -> "[L;" + Arrays.toString((long[]) value).replaceAll("[\\[\\] ]", "") + "]";
            default -> String.valueOf(value);
        };
    }
}
