// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.core;

public class NonNullList<E> extends java.util.AbstractList<E> {
    public E get(int i) { throw new IndexOutOfBoundsException(i); }
    public int size() { return 0; }
}
