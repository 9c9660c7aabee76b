// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
