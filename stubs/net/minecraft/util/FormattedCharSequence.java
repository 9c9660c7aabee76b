// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.util;

/** A piece of laid-out text (stand-in: it only carries its characters). */
@FunctionalInterface
public interface FormattedCharSequence {
    String text();
    static FormattedCharSequence of(String s) { return () -> s; }
}
