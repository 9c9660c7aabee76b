// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package com.mojang.serialization;

/**
 * Turns plain data (a JSON object read as a Map of String to values, Lists and primitives) into a value.
 * Throws IllegalArgumentException when the data does not fit.
 */
public interface Codec<A> {
    A parse(Object input);
}
