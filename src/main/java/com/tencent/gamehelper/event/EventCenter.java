/*
 * Routes events to listeners through one process-wide instance. Listener sets are kept per event,
 * keyed by the event's ordinal. postEvent queues a message carrying that ordinal on a Handler
 * bound to the game looper. On that looper's thread, the ordinal is mapped back to an EventId, and
 * each listener registered at that moment gets the posted parameter.
 */
package com.tencent.gamehelper.event;

import android.os.Handler;
import android.os.Message;

import com.tencent.gamehelper.device.DeviceInfo;

import java.util.HashMap;
import java.util.HashSet;

public class EventCenter {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile EventCenter instance = null;
    private HashMap<Integer, HashSet<EventListener>> listeners;
    private Handler handler;

    public static EventCenter getInstance() {
        if (instance == null) {
            synchronized (EventCenter.class) {
                if (instance == null) {
                    instance = new EventCenter();
                }
            }
        }
        return instance;
    }

    private EventCenter() {
        listeners = new HashMap<Integer, HashSet<EventListener>>();

        handler = new Handler(DeviceInfo.getInstance().getGameLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                // Copying also lets a callback add or remove listeners without disturbing this
                // iteration. Call order follows HashSet order and is unspecified.
                final int msgOf = msg.what;
                // copy the listeners so callbacks run outside the lock
                final HashSet<EventListener> temp = new HashSet<EventListener>();
                synchronized (listeners) {
                    if (listeners.containsKey(msgOf)) {
                        temp.addAll(listeners.get(msgOf));
                    }
                }

                if (!temp.isEmpty()) {
                    // This is the inverse of the ordinal set in postEvent: an event posted with
                    // ordinal 3 is reported as values()[3].
                    final EventId eventId = EventId.values()[msgOf];
                    for (EventListener observer : temp) {
                        observer.eventProc(eventId, msg.obj);
                    }
                }
            }
        };
    }

    public boolean addListener(EventId eventId, EventListener listener) {
        if (listener == null) {
            return false;
        }

        final int msgOf = eventId.ordinal();

        synchronized (listeners) {
            if (listeners.containsKey(msgOf)) {
                final HashSet<EventListener> set = listeners.get(msgOf);
                // Returning false for an already registered pair lets callers such as EventBinder
                // tell whether this call added it.
                if (set.contains(listener)) {
                    return false;
                }
                else {
                    set.add(listener);
                }
            }
            else {
                final HashSet<EventListener> set = new HashSet<EventListener>();
                set.add(listener);
                listeners.put(msgOf, set);
            }
        }

        return true;
    }

    public boolean removeListener(EventId eventId, EventListener listener) {
        if (listener == null) {
            return false;
        }

        final int msgOf = eventId.ordinal();

        // Sets emptied by removal stay in the map, and dispatch then simply finds no listeners.
        synchronized (listeners) {
            if (listeners.containsKey(msgOf)) {
                final HashSet<EventListener> set = listeners.get(msgOf);
                if (set.contains(listener)) {
                    set.remove(listener);
                    return true;
                }
            }
        }

        return false;
    }

    public void postEvent(final EventId eventId, Object param) {
        final Message msg = handler.obtainMessage();
        msg.what = eventId.ordinal();
        msg.obj = param;
        handler.sendMessage(msg);
    }

}
