// Stand-in for Forge's event bus: calls subscribed @SubscribeEvent methods in registration order.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {

    private record Listener(Object owner, Object target, Method method) {
    }

    // Copy-on-write, so a listener that registers or unregisters during a post doesn't break it.
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /** A Class subscribes its static handlers, any other object its instance ones. */
    public void register(Object owner) {
        boolean statics = owner instanceof Class;
        Class<?> type = statics ? (Class<?>) owner : owner.getClass();
        for (Method method : type.getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class)
                    && Modifier.isStatic(method.getModifiers()) == statics) {
                listeners.add(new Listener(owner, statics ? null : owner, method));
            }
        }
    }

    /** Removes what register(owner) added. */
    public void unregister(Object owner) {
        listeners.removeIf(listener -> listener.owner() == owner);
    }

    /** Calls every subscribed method whose parameter type takes this event. */
    public void post(Event event) {
        for (Listener listener : listeners) {
            if (!listener.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                // A handler's exception arrives wrapped in IllegalStateException; Forge's bus
                // rethrows the original.
                listener.method().invoke(listener.target(), event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
