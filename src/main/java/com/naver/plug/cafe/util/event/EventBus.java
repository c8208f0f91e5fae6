/*
 * Delivers events to registered objects by reflection. post moves delivery onto the main thread.
 * deliver copies the shared subscriber list and calls each public one-argument onEvent method
 * whose parameter type accepts the event. Subscribers keep receiving events until they call
 * unregister.
 */
package com.naver.plug.cafe.util.event;

import android.os.Handler;
import android.os.Looper;

import com.naver.plug.cafe.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's event bus. A registered object receives each posted event in its public methods named
 * onEvent whose one parameter accepts the event's type, on the main thread, in registration order.
 */
public class EventBus {
    private static final Logger log = Logger.getLogger(EventBus.class.getSimpleName());
    /**
     * Guarded by the class lock in register, in unregister and in the copy made in deliver.
     */
    private static final List<Object> subscribers = new ArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized void register(Object subscriber) {
        // contains compares with equals, so an object equal to one already registered is not added
        // again.
        if (subscriber != null && !subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public static synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public static void post(final Object event) {
        if (event == null) {
            return;
        }
        // On the main thread, delivery happens at once, before post returns; from any other
        // thread, it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    private static void deliver(Object event) {
        List<Object> targets;
        synchronized (EventBus.class) {
            // Delivery works on a copy, so onEvent methods may register or unregister subscribers
            // without disturbing the loop.
            targets = new ArrayList<>(subscribers);
        }
        for (Object subscriber : targets) {
            // getMethods includes inherited public methods. An Event reaches both onEvent(Event)
            // and onEvent(BaseEvent) when a subscriber has both.
            for (Method method : subscriber.getClass().getMethods()) {
                if (method.getName().equals("onEvent") && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        // The subscriber's class may be package-private or anonymous.
                        method.setAccessible(true);
                        method.invoke(subscriber, event);
                    } catch (IllegalAccessException e) {
                        log.error(e);
                    } catch (InvocationTargetException e) {
                        // An exception thrown inside onEvent is rethrown unchecked, which stops
                        // delivery to the remaining subscribers and methods.
                        throw new RuntimeException(e.getCause());
                    }
                }
            }
        }
    }
}
