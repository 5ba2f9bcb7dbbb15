// Stand-in for Forge's event bus: listeners by event type, each reached by events of that class or
// one that extends it. Not the real class.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Event> call) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Method method : cls.getMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(method.getModifiers()) != isClass) continue;
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take one Event");
            }
            Object instance = isClass ? null : target;
            listeners.add(new Listener(method.getParameterTypes()[0], event -> {
                try {
                    method.invoke(instance, event);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
        if (type == TypeResolver.Unknown.class) throw new IllegalStateException("Failed to resolve the event type of " + listener);
        listeners.add(new Listener(type, event -> listener.accept((T) event)));
    }

    @Override
    public boolean post(Event event) {
        // Every matching listener runs in registration order, even after one cancels the event.
        // Forge's bus orders listeners by priority and skips a cancelled event for listeners not
        // marked to receive cancelled events.
        for (Listener listener : listeners) {
            if (listener.type().isInstance(event)) listener.call().accept(event);
        }
        return event.isCancelable() && event.isCanceled();
    }
}
