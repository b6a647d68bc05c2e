package app.bus;

import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Event bus base. A registered object's subscriber methods are its methods that carry one of the
 * subscribe annotations ({@link bus.Subscribe}, {@link bus.OnEvent}, {@link bus.EventHandler})
 * and take one parameter; posting an event calls, on the posting thread, every such
 * method whose parameter type accepts the event. Subclasses choose the thread.
 */
public class BaseBus {
    private static final String TAG = "BaseBus";

    @SuppressWarnings("unchecked")
    private static final Class<? extends Annotation>[] ANNOTATIONS = new Class[]{
            bus.Subscribe.class, bus.OnEvent.class, bus.EventHandler.class};

    /**
     * Subscriber methods found per class, looked up once.
     */
    private static final Map<Class<?>, List<Method>> METHOD_CACHE = new ConcurrentHashMap<>();

    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    /**
     * Adds the subscriber; registering it again does nothing.
     */
    public void register(Object subscriber) {
        if (subscriber != null && !isRegistered(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        for (Object registered : subscribers) {
            if (registered == subscriber) {
                subscribers.remove(registered);
            }
        }
    }

    public boolean isRegistered(Object subscriber) {
        for (Object registered : subscribers) {
            if (registered == subscriber) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delivers the event to the matching methods of every registered subscriber.
     */
    public void post(Object event) {
        if (event == null) {
            return;
        }
        Class<?> eventType = event.getClass();
        // The list is copy-on-write, so subscribers may (un)register while this runs.
        for (Object subscriber : subscribers) {
            for (Method method : findSubscriberMethods(subscriber.getClass())) {
                if (!method.getParameterTypes()[0].isAssignableFrom(eventType)) {
                    continue;
                }
                // One handler may have unregistered another during this post.
                if (!isRegistered(subscriber)) {
                    break;
                }
                invoke(subscriber, method, event);
            }
        }
    }

    /**
     * Another name of {@link #post}.
     */
    public void dispatch(Object event) {
        post(event);
    }

    private static void invoke(Object subscriber, Method method, Object event) {
        try {
            method.invoke(subscriber, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            Log.e(TAG, "subscriber " + method + " failed", cause);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "cannot call " + method, e);
        }
    }

    private static List<Method> findSubscriberMethods(Class<?> type) {
        List<Method> cached = METHOD_CACHE.get(type);
        if (cached != null) {
            return cached;
        }
        List<Method> methods = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")) {
                break;
            }
            for (Method method : c.getDeclaredMethods()) {
                if (method.getParameterTypes().length != 1 || Modifier.isStatic(method.getModifiers())
                        || method.isBridge() || method.isSynthetic() || !isAnnotated(method)) {
                    continue;
                }
                // An override in a subclass is found first; the overridden one is skipped.
                String key = method.getName() + "(" + method.getParameterTypes()[0].getName() + ")";
                if (seen.contains(key)) {
                    continue;
                }
                seen.add(key);
                method.setAccessible(true);
                methods.add(method);
            }
        }
        METHOD_CACHE.put(type, methods);
        return methods;
    }

    private static boolean isAnnotated(Method method) {
        for (Class<? extends Annotation> annotation : ANNOTATIONS) {
            if (method.isAnnotationPresent(annotation)) {
                return true;
            }
        }
        return false;
    }
}
