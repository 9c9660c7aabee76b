// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.nbt;

import java.io.*;

public class StringTag implements Tag {
    private final String value;
    private StringTag(String value) { this.value = java.util.Objects.requireNonNull(value); }
    public static StringTag m_129297_(String value) { return new StringTag(value); }
    public byte m_7060_() { return 8; }
    public StringTag m_6426_() { return this; }
    public String m_7916_() { return value; }
    public void write(DataOutput out) throws IOException { out.writeUTF(value); }
    public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }
    public int hashCode() { return value.hashCode(); }
    /**
     * Always double-quoted; the game may use single quotes.
     */
    public String toString() { return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
