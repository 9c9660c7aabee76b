// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.function.Function;

/** Reads a part F of a record O from an object's fields. */
public class RecordCodecBuilder<O, F> {
    private final Function<Object, F> reader;

    private RecordCodecBuilder(Function<Object, F> reader) { this.reader = reader; }

    /** The codec whose object is what the builder's fields are applied to. */
    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> b = builder.apply(new Instance<>());
        return b.reader::apply;
    }

    /** A field named name of the input object, read with the codec. */
    public static <O, F> RecordCodecBuilder<O, F> of(Codec<F> codec, String name) {
        return new RecordCodecBuilder<>(input -> {
            if (!(input instanceof Map<?, ?> m)) throw new IllegalArgumentException("Not an object: " + input);
            if (!m.containsKey(name)) throw new IllegalArgumentException("No key " + name + " in " + m);
            return codec.parse(m.get(name));
        });
    }

    /** Builds the record from this field. */
    public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function<? super F, ? extends R> constructor) {
        return new RecordCodecBuilder<>(input -> constructor.apply(reader.apply(input)));
    }

    public static final class Instance<O> {
        private Instance() {}
    }
}
