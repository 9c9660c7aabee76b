// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.block.state;

import java.util.*;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/** Every state of one block: the product of its properties' values. */
public class StateDefinition {
    final List<Property<?>> properties;
    private final List<BlockState> states = new ArrayList<>();
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> byValues = new HashMap<>();

    public StateDefinition(Block block, Property<?>... props) {
        // Properties keep the given order here, while the game sorts them by name.
        properties = List.of(props);
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : props) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (var m : combos) for (Comparable<?> v : p.values()) { var c = new LinkedHashMap<>(m); c.put(p, v); next.add(c); }
            combos = next;
        }
        for (var m : combos) { BlockState s = new BlockState(block, this, Collections.unmodifiableMap(m)); states.add(s); byValues.put(m, s); }
    }

    public List<BlockState> m_61056_() { return Collections.unmodifiableList(states); }
    public List<Property<?>> properties() { return properties; }
    BlockState find(Map<Property<?>, Comparable<?>> values) { return byValues.get(values); }
}
