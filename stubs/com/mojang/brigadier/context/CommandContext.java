// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;
    private final String input;

    public CommandContext(S source, Map<String, Object> arguments, String input) { this.source = source; this.arguments = arguments; this.input = input; }

    public S getSource() { return source; }
    public String getInput() { return input; }

    public <V> V getArgument(String name, Class<V> type) {
        Object v = arguments.get(name);
        if (v == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // Passing int.class throws here, whereas Brigadier maps primitive classes to their
        // wrappers first.
        if (!type.isInstance(v)) throw new IllegalArgumentException("Argument '" + name + "' is " + v.getClass().getName() + ", not " + type.getName());
        return type.cast(v);
    }
}
