// Stand-in for Forge's event bus: registers @SubscribeEvent methods and dispatches posted events.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class EventBus {
    private final List<Listener> listeners = new ArrayList<>();

    /** Adds every method of the object that carries @SubscribeEvent and takes one parameter. */
    public void register(Object target) {
        for (Method method : target.getClass().getMethods()) {
            SubscribeEvent subscription = method.getAnnotation(SubscribeEvent.class);
            if (subscription != null && method.getParameterCount() == 1) {
                listeners.add(new Listener(target, method, subscription.priority()));
            }
        }
        // A stable sort keeps registration order within one priority.
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    /** Host side: calls each listener whose parameter accepts the event, HIGHEST priority first. */
    public void post(Event event) {
        for (Listener listener : List.copyOf(listeners)) {
            if (!listener.method().getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                listener.method().invoke(listener.target(), event);
            } catch (InvocationTargetException exception) {
                throw new IllegalStateException("Listener failed: " + listener.method(), exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }

    private record Listener(Object target, Method method, EventPriority priority) {
    }
}
