package com.tencent.gamehelper.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.tencent.gamehelper.netscene.NetResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** EventCenter delivers a posted event to the listeners bound to it, on the game looper. */
@RunWith(RobolectricTestRunner.class)
public class EventCenterTest {
    private final List<Object> received = Collections.synchronizedList(new ArrayList<>());
    private final List<Looper> loopers = Collections.synchronizedList(new ArrayList<>());
    private final EventListener listener = new EventListener() {
        @Override
        public void eventProc(EventId eventId, Object param) {
            received.add(param);
            loopers.add(Looper.myLooper());
        }
    };

    /**
     * The event goes to the game looper EventCenter was made with (the app's first start in this
     * JVM), on its own thread.
     */
    @Test
    public void boundListenerGetsEventOnGameLooperUntilUnbound() {
        EventBinder binder = new EventBinder();
        binder.bind(EventId.ON_SKIN_UPDATE, listener);
        EventCenter.getInstance().postEvent(EventId.ON_SKIN_UPDATE, "role 1");
        NetResult.waitFor(() -> received.size() == 1);
        assertEquals("role 1", received.get(0));
        assertEquals("game_tool", loopers.get(0).getThread().getName());

        binder.unbindAll();
        List<Object> later = Collections.synchronizedList(new ArrayList<>());
        new EventBinder().bind(EventId.ON_SKIN_UPDATE, (id, param) -> later.add(param));
        EventCenter.getInstance().postEvent(EventId.ON_SKIN_UPDATE, "role 2");
        NetResult.waitFor(() -> later.size() == 1);
        assertEquals(1, received.size());
    }

    @Test
    public void nullAndRepeatedListenersAreRefused() {
        EventCenter center = EventCenter.getInstance();
        assertFalse(center.addListener(EventId.ON_STG_ROLE_ADD, null));
        assertTrue(center.addListener(EventId.ON_STG_ROLE_ADD, listener));
        assertFalse(center.addListener(EventId.ON_STG_ROLE_ADD, listener));
        assertTrue(center.removeListener(EventId.ON_STG_ROLE_ADD, listener));
        assertFalse(center.removeListener(EventId.ON_STG_ROLE_ADD, listener));
    }
}
