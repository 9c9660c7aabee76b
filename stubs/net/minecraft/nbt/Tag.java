// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.nbt;

import java.io.*;

/** Type ids as in the game: 1 byte .. 12 long array; 99 in contains() means any number. */
public interface Tag {
    byte m_7060_();
    Tag m_6426_();
    default String m_7916_() { return toString(); }
    void write(DataOutput out) throws IOException;

    static Tag read(byte id, DataInput in) throws IOException {
        switch (id) {
            case 8: return StringTag.m_129297_(in.readUTF());
            case 9: { ListTag l = new ListTag(); byte t = in.readByte(); int n = in.readInt();
                for (int i = 0; i < n; i++) l.add(read(t, in)); return l; }
            case 10: { CompoundTag c = new CompoundTag(); byte t;
                while ((t = in.readByte()) != 0) { String k = in.readUTF(); c.m_128365_(k, read(t, in)); } return c; }
            default: return PrimitiveTag.read(id, in);
        }
    }
}
