// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.nbt;

import java.io.*;
import java.util.*;

/** A list of tags of one type (the type of the first element). */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public byte m_7060_() { return 9; }
    public byte m_7264_() { return list.isEmpty() ? 0 : list.get(0).m_7060_(); }
    public ListTag m_6426_() { ListTag l = new ListTag(); for (Tag t : list) l.list.add(t.m_6426_()); return l; }
    public Tag get(int i) { return list.get(i); }
    public int size() { return list.size(); }
    private Tag check(Tag t) {
        if (!list.isEmpty() && t.m_7060_() != m_7264_()) throw new UnsupportedOperationException("mixed list tag types");
        return t;
    }
    /**
     * With one element no type check runs, so that element can be replaced by a tag of another
     * type; the game throws for a tag whose type differs from the list's.
     */
    public Tag set(int i, Tag t) { if (list.size() > 1) check(t); return list.set(i, t); }
    public void add(int i, Tag t) { list.add(i, check(Objects.requireNonNull(t))); }
    public Tag remove(int i) { return list.remove(i); }
    public CompoundTag m_128728_(int i) { return i >= 0 && i < size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public String m_128778_(int i) { return i >= 0 && i < size() && list.get(i) instanceof StringTag s ? s.m_7916_() : ""; }

    public void write(DataOutput out) throws IOException {
        out.writeByte(m_7264_()); out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }
    public String m_7916_() { return toString(); }
    public boolean equals(Object o) { return o instanceof ListTag l && l.list.equals(list); }
    public int hashCode() { return list.hashCode(); }
    public String toString() { StringJoiner j = new StringJoiner(",", "[", "]"); list.forEach(t -> j.add(t.toString())); return j.toString(); }
}
