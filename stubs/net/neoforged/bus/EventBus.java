// Stand-in for NeoForge's EventBus implementation: a small working bus (by type, priority, cancellation).
package net.neoforged.bus;

import java.lang.invoke.SerializedLambda;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.event.IModBusEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, EventPriority priority, boolean receiveCanceled, Object owner,
            Consumer<Object> action, long order) {
    }

    private final List<Listener> listeners = new ArrayList<>();
    private long counter;
    /** Which events the bus takes: null any, true only mod-bus events (a mod's bus), false none of them (the game bus). */
    private final Boolean modEvents;

    public EventBus() {
        this(null);
    }

    public EventBus(Boolean modEvents) {
        this.modEvents = modEvents;
    }

    @Override
    public synchronized void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(method.getModifiers()) != statics) continue;
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0]))
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take one Event");
            method.setAccessible(true);
            Object receiver = statics ? null : target;
            add(params[0], sub.priority(), sub.receiveCanceled(), target, event -> invoke(method, receiver, event));
        }
    }

    private static void invoke(Method method, Object receiver, Object event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void unregister(Object target) {
        synchronized (this) {
            listeners.removeIf(l -> l.owner() == target);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        addListener(EventPriority.NORMAL, false, listener);
    }

    @Override
    public <T extends Event> void addListener(TypedListener<T> listener) {
        addListener(EventPriority.NORMAL, false, listener);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) {
        addListener(priority, false, listener);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, TypedListener<T> listener) {
        addListener(priority, false, listener);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> listener) {
        Class<?> type = listener instanceof TypedListener<?> typed ? eventTypeOf(typed) : null;
        addTyped(type, priority, receiveCanceled, listener);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, TypedListener<T> listener) {
        addTyped(eventTypeOf(listener), priority, receiveCanceled, listener);
    }

    @Override
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        addTyped(eventType, EventPriority.NORMAL, false, listener);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType,
            Consumer<T> listener) {
        addTyped(eventType, priority, receiveCanceled, listener);
    }

    @SuppressWarnings("unchecked")
    private void addTyped(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<?> listener) {
        Consumer<Object> action = (Consumer<Object>) listener;
        if (type == null) {
            // Type unknown (a plain Consumer): offered every event, skipped when its cast fails.
            Consumer<Object> raw = action;
            action = event -> {
                try {
                    raw.accept(event);
                } catch (ClassCastException e) {
                    // Only a ClassCastException whose top frame is in this bus or a lambda class
                    // is taken as the listener's own cast and dropped. NeoForge's bus instead
                    // resolves a plain Consumer's event type when it is added, so it never calls a
                    // listener with an event of another type.
                    StackTraceElement[] trace = e.getStackTrace();
                    if (trace.length == 0 || !trace[0].getClassName().equals(EventBus.class.getName()) && !trace[0].getClassName().contains("$$Lambda")) throw e;
                }
            };
            type = Event.class;
        }
        add(type, priority, receiveCanceled, listener, action);
    }

    private synchronized void add(Class<?> type, EventPriority priority, boolean receiveCanceled, Object owner,
            Consumer<Object> action) {
        if (modEvents != null && type != Event.class && IModBusEvent.class.isAssignableFrom(type) != modEvents)
            throw new IllegalArgumentException(modEvents ? "Listener for event " + type.getName() + " is not a subtype of IModBusEvent; use the game bus"
                    : "IModBusEvent events are not allowed on the common NeoForge bus: " + type.getName() + "; use a mod bus");
        listeners.add(new Listener(type, priority, receiveCanceled, owner, action, counter++));
        listeners.sort(Comparator.comparing(Listener::priority).thenComparingLong(Listener::order));
    }

    /** Reads the event class from a serializable lambda or method reference (its instantiated parameter type). */
    private static Class<?> eventTypeOf(Object lambda) {
        try {
            Method replace = lambda.getClass().getDeclaredMethod("writeReplace");
            replace.setAccessible(true);
            SerializedLambda serialized = (SerializedLambda) replace.invoke(lambda);
            String descriptor = serialized.getInstantiatedMethodType();
            String param = descriptor.substring(descriptor.indexOf('(') + 1, descriptor.indexOf(')'));
            if (!param.startsWith("L")) return null;
            String name = param.substring(1, param.length() - 1).replace('/', '.');
            ClassLoader loader = lambda.getClass().getClassLoader();
            Class<?> type = Class.forName(name, false, loader != null ? loader : EventBus.class.getClassLoader());
            return type == Object.class ? null : type;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    @Override
    public <T extends Event> T post(T event) {
        List<Listener> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners);
        }
        for (Listener listener : snapshot) {
            if (!listener.type().isInstance(event)) continue;
            if (event instanceof ICancellableEvent c && c.isCanceled() && !listener.receiveCanceled()) continue;
            listener.action().accept(event);
        }
        return event;
    }
}
