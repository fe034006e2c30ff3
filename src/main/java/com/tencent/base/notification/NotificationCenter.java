package com.tencent.base.notification;

import com.tencent.common.collection.MainThreadHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-process notifications keyed by the class of the object posted. Listeners are called on the
 * main thread, after post returns.
 */
public class NotificationCenter {
    private static volatile NotificationCenter sInstance;
    private final Map<Class<?>, List<NotificationListener<?>>> listeners = new HashMap<>();

    public static NotificationCenter getInstance() {
        if (sInstance == null) {
            synchronized (NotificationCenter.class) {
                if (sInstance == null) {
                    sInstance = new NotificationCenter();
                }
            }
        }
        return sInstance;
    }

    public <T> void register(Class<T> type, NotificationListener<T> listener) {
        if (type == null || listener == null) {
            return;
        }
        synchronized (listeners) {
            List<NotificationListener<?>> list = listeners.get(type);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(type, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public <T> void unregister(Class<T> type, NotificationListener<T> listener) {
        synchronized (listeners) {
            List<NotificationListener<?>> list = listeners.get(type);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    /**
     * Hands the object to the listeners registered for its class; null is ignored.
     */
    @SuppressWarnings("unchecked")
    public void post(final Object notification) {
        if (notification == null) {
            return;
        }
        final List<NotificationListener<?>> copy;
        synchronized (listeners) {
            List<NotificationListener<?>> list = listeners.get(notification.getClass());
            if (list == null || list.isEmpty()) {
                return;
            }
            copy = new ArrayList<>(list);
        }
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NotificationListener<?> l : copy) {
                    ((NotificationListener<Object>) l).onNotify(notification);
                }
            }
        });
    }
}
