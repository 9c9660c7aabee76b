// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);


    /** Adds the command tree; literals already known are merged with it. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    /**
     * Runs the command for space-separated words: a word matching a usable literal takes it, otherwise the
     * first usable argument that reads it. The last node must have a command.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        Map<String, Object> args = new HashMap<>();
        for (String word : input.trim().split("\\s+")) {
            CommandNode<S> next = node.getChild(word);
            // An unusable literal falls back to arguments here; in Brigadier a matching literal is
            // its word's only candidate.
            if (next != null && (next.getType() != null || !next.canUse(source))) next = null;
            CommandSyntaxException error = null;
            if (next == null) for (CommandNode<S> c : node.getChildren()) {
                if (c.getType() == null || !c.canUse(source)) continue;
                try { args.put(c.getName(), c.getType().parse(word)); next = c; break; } catch (CommandSyntaxException e) { error = e; }
            }
            if (next == null) throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command: " + input);
            node = next;
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, args, input));
    }
}
