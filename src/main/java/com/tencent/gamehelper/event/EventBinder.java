/*
 * Tracks the listeners registered through it with the shared EventCenter so that unbindAll can
 * remove them together, tying several subscriptions to one owner.
 */
package com.tencent.gamehelper.event;

import java.util.ArrayList;
import java.util.List;

public class EventBinder {
    public static class Registration{
        EventId eventId;
        EventListener listener;

        public Registration(EventId id, EventListener listener) {
            this.eventId = id;
            this.listener = listener;
        }
    }

    List<Registration> registrations = new ArrayList<Registration>();

    /**
     * A pair is recorded only when addListener returns true, so null or duplicate listeners are
     * never stored.
     */
    public void bind(EventId eventId, EventListener listener) {
        if (EventCenter.getInstance().addListener(eventId, listener)) {
            Registration r = new Registration(eventId, listener);
            registrations.add(r);
        }
    }

    public void unbindAll() {
        for (Registration r : registrations) {
            EventCenter.getInstance().removeListener(r.eventId, r.listener);
        }
    }
}
