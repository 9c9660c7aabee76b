// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Reads one word of the input. */
    T parse(String word) throws CommandSyntaxException;
}
