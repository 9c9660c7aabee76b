// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.client.model.data;

import java.util.IdentityHashMap;
import java.util.Map;

/** An immutable map of model properties to values. */
public final class ModelData {
    public static final ModelData EMPTY = new ModelData(new IdentityHashMap<>());
    private final Map<ModelProperty<?>, Object> values;

    private ModelData(Map<ModelProperty<?>, Object> values) { this.values = values; }

    public static Builder builder() { return new Builder(new IdentityHashMap<>()); }

    public Builder derive() { return new Builder(new IdentityHashMap<>(values)); }

    @SuppressWarnings("unchecked")
    public <T> T get(ModelProperty<T> property) { return (T) values.get(property); }

    public boolean has(ModelProperty<?> property) { return values.containsKey(property); }

    public static final class Builder {
        private final Map<ModelProperty<?>, Object> values;

        private Builder(Map<ModelProperty<?>, Object> values) { this.values = values; }

        /**
         * The value goes unchecked; Forge tests it against the property first.
         */
        public <T> Builder with(ModelProperty<T> property, T value) { values.put(property, value); return this; }

        public ModelData build() { return new ModelData(new IdentityHashMap<>(values)); }
    }
}
