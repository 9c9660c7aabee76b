// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.core;

import java.util.function.Supplier;

public interface Holder<T> extends Supplier<T> {
    T m_203334_();
    default T get() { return m_203334_(); }
    static <T> Holder<T> m_205709_(T value) { return new Direct<>(value); }

    record Direct<T>(T m_203334_) implements Holder<T> {
        public String toString() { return "Direct{" + m_203334_ + "}"; }
    }
}
