// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    /** type is null for a lambda whose parameter type is erased; refused keeps event classes it turned out not to take. */
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call, Set<Class<?>> refused) {}

    private final List<Listener> listeners = new ArrayList<>();

    /** Plumbing: forgets every listener (the host starts afresh in the same JVM). */
    public void clear() { listeners.clear(); }

    @Override public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> c = statics ? (Class<?>) target : target.getClass();
        for (Method m : c.getMethods()) {
            SubscribeEvent a = m.getAnnotation(SubscribeEvent.class);
            if (a == null || Modifier.isStatic(m.getModifiers()) != statics) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                throw new IllegalArgumentException("@SubscribeEvent method needs one Event parameter: " + m);
            m.setAccessible(true);
            Object self = statics ? null : target;
            add(new Listener(a.priority(), a.receiveCanceled(), m.getParameterTypes()[0], e -> invoke(m, self, e), null));
        }
    }

    @SuppressWarnings("unchecked")
    @Override public <T extends Event> void addListener(Consumer<T> listener) {
        // Forge resolves the lambda's event type at registration. Here it is learned on delivery,
        // from the event classes whose entry cast fails.
        add(new Listener(EventPriority.NORMAL, false, null, (Consumer<Event>) listener, new HashSet<>()));
    }

    @SuppressWarnings("unchecked")
    @Override public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> listener) {
        add(new Listener(priority, receiveCanceled, type, (Consumer<Event>) listener, null));
    }

    private void add(Listener l) {
        int i = 0;
        while (i < listeners.size() && listeners.get(i).priority.ordinal() <= l.priority.ordinal()) i++;
        listeners.add(i, l);
    }

    @Override public boolean post(Event event) {
        for (Listener l : List.copyOf(listeners)) {
            if (l.type != null ? !l.type.isInstance(event) : l.refused.contains(event.getClass())) continue;
            if (event.isCanceled() && !l.receiveCanceled) continue;
            try {
                deliver(l.call, event);
            } catch (ClassCastException x) {
                // The erased lambda cast the event to its own parameter type on entry and failed: not its type.
                if (l.type != null || !atEntry(x, l.call)) throw x;
                l.refused.add(event.getClass());
            }
        }
        return event.isCanceled();
    }

    private static void deliver(Consumer<Event> call, Event event) { call.accept(event); }

    /** True when the exception was thrown by the listener's own entry cast (top frame deliver, or the listener class right above it). */
    private static boolean atEntry(ClassCastException x, Object call) {
        StackTraceElement[] st = x.getStackTrace();
        if (st.length == 0) return true;
        int i = st[0].getClassName().equals(call.getClass().getName()) ? 1 : 0;
        return st.length > i && st[i].getClassName().equals(EventBus.class.getName()) && st[i].getMethodName().equals("deliver");
    }

    private static void invoke(Method m, Object self, Event e) {
        try {
            m.invoke(self, e);
        } catch (InvocationTargetException x) {
            if (x.getCause() instanceof RuntimeException r) throw r;
            if (x.getCause() instanceof Error r) throw r;
            throw new RuntimeException(x.getCause());
        } catch (IllegalAccessException x) {
            throw new IllegalStateException(x);
        }
    }
}
