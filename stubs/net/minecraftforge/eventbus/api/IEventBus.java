// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its public static @SubscribeEvent methods, an object its public instance ones. */
    void register(Object target);
    /** The event type is the lambda's parameter type, found on delivery. */
    <T extends Event> void addListener(Consumer<T> listener);
    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> listener);
    /** Returns whether the event ended up cancelled. */
    boolean post(Event event);
}
