// Stand-in for Architectury's event factory: invokers built with a proxy over the listener list.
package dev.architectury.event;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventFactory {
    private EventFactory() {
    }

    /**
     * Listeners return EventResult; the first one that interrupts decides, otherwise pass.
     */
    @SafeVarargs
    public static <T> Event<T> createEventResult(T... typeGetter) {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) typeGetter.getClass().getComponentType();
        return createEventResult(type);
    }

    public static <T> Event<T> createEventResult(Class<T> type) {
        return new ListEvent<>(type, (listeners, method, args) -> {
            for (Object listener : listeners) {
                Object result = call(method, listener, args);
                if (result instanceof EventResult eventResult && eventResult.interruptsFurtherEvaluation()) {
                    return eventResult;
                }
            }
            return EventResult.pass();
        });
    }

    /** Listeners return nothing; each is called in order. */
    @SafeVarargs
    public static <T> Event<T> createLoop(T... typeGetter) {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) typeGetter.getClass().getComponentType();
        return createLoop(type);
    }

    public static <T> Event<T> createLoop(Class<T> type) {
        return new ListEvent<>(type, (listeners, method, args) -> {
            for (Object listener : listeners) {
                call(method, listener, args);
            }
            return null;
        });
    }

    private static Object call(Method method, Object listener, Object[] args) throws Throwable {
        try {
            method.setAccessible(true);
            return method.invoke(listener, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private interface Combiner {
        Object combine(List<Object> listeners, Method method, Object[] args) throws Throwable;
    }

    private static final class ListEvent<T> implements Event<T> {
        private final List<Object> listeners = new CopyOnWriteArrayList<>();
        private final T invoker;

        @SuppressWarnings("unchecked")
        ListEvent(Class<T> type, Combiner combiner) {
            InvocationHandler handler = (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return switch (method.getName()) {
                        case "equals" -> proxy == args[0];
                        case "hashCode" -> System.identityHashCode(proxy);
                        default -> "invoker of " + type.getSimpleName();
                    };
                }
                if (method.isDefault()) {
                    return InvocationHandler.invokeDefault(proxy, method, args);
                }
                return combiner.combine(listeners, method, args == null ? new Object[0] : args);
            };
            this.invoker = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
        }

        @Override
        public T invoker() {
            return invoker;
        }

        @Override
        public void register(T listener) {
            listeners.add(listener);
        }

        @Override
        public void unregister(T listener) {
            listeners.remove(listener);
        }

        @Override
        public boolean isRegistered(T listener) {
            return listeners.contains(listener);
        }

        @Override
        public void clearListeners() {
            listeners.clear();
        }
    }
}
