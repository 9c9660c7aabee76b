// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.nbt;

import java.io.*;
import java.util.*;

public class CompoundTag implements Tag {
    /**
     * A LinkedHashMap keeps keys in insertion order, so key sets, write output and toString follow
     * that order, whereas the game's compound uses a hash map with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public byte m_7060_() { return 10; }
    public CompoundTag m_6426_() { CompoundTag c = new CompoundTag(); tags.forEach((k, v) -> c.tags.put(k, v.m_6426_())); return c; }
    public Set<String> m_128431_() { return tags.keySet(); }
    public boolean m_128456_() { return tags.isEmpty(); }
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        return t != null && (t.m_7060_() == type || type == 99 && t instanceof PrimitiveTag p && p.number() != null);
    }
    public Tag m_128423_(String key) { return tags.get(key); }
    public void m_128473_(String key) { tags.remove(key); }

    public Tag m_128365_(String key, Tag tag) { return tags.put(key, Objects.requireNonNull(tag)); }
    private void prim(String key, int id, Object v) { tags.put(key, new PrimitiveTag((byte) id, v)); }
    public void m_128344_(String key, byte v) { prim(key, 1, v); }
    public void m_128376_(String key, short v) { prim(key, 2, v); }
    public void m_128405_(String key, int v) { prim(key, 3, v); }
    public void m_128356_(String key, long v) { prim(key, 4, v); }
    public void m_128350_(String key, float v) { prim(key, 5, v); }
    public void m_128347_(String key, double v) { prim(key, 6, v); }
    public void m_128385_(String key, int[] v) { prim(key, 11, v); }
    public void m_128388_(String key, long[] v) { prim(key, 12, v); }
    public void m_128379_(String key, boolean v) { m_128344_(key, (byte) (v ? 1 : 0)); }
    public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); }
    public void m_128362_(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        m_128385_(key, new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    private Number num(String key) { return tags.get(key) instanceof PrimitiveTag p && p.number() != null ? p.number() : 0; }
    public byte m_128445_(String key) { return num(key).byteValue(); }
    public short m_128448_(String key) { return num(key).shortValue(); }
    public int m_128451_(String key) { return num(key).intValue(); }
    public long m_128454_(String key) { return num(key).longValue(); }
    public float m_128457_(String key) { return num(key).floatValue(); }
    public double m_128459_(String key) { return num(key).doubleValue(); }
    public boolean m_128471_(String key) { return m_128445_(key) != 0; }
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.m_7916_() : ""; }
    public int[] m_128465_(String key) { return m_128425_(key, 11) ? (int[]) ((PrimitiveTag) tags.get(key)).value : new int[0]; }
    public long[] m_128467_(String key) { return m_128425_(key, 12) ? (long[]) ((PrimitiveTag) tags.get(key)).value : new long[0]; }
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag m_128437_(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == type) ? l : new ListTag();
    }
    public boolean m_128403_(String key) { return m_128425_(key, 11) && m_128465_(key).length == 4; }
    public UUID m_128342_(String key) {
        if (!m_128403_(key)) throw new IllegalArgumentException("no UUID at " + key);
        int[] a = m_128465_(key);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().m_7060_()); out.writeUTF(e.getKey()); e.getValue().write(out);
        }
        out.writeByte(0);
    }
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    public int hashCode() { return tags.hashCode(); }
    /**
     * Keys appear unquoted as key:value with each value's own toString, whereas the game prints
     * SNBT that quotes keys where needed.
     */
    public String toString() {
        StringJoiner j = new StringJoiner(",", "{", "}");
        tags.forEach((k, v) -> j.add(k + ":" + v));
        return j.toString();
    }
}
