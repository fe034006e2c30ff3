package com.tencent.gamehelper.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.tencent.gamehelper.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** EventCenter delivers a posted event to the screens bound to it, on the game looper. */
@RunWith(RobolectricTestRunner.class)
public class EventCenterTest {
    private final List<Object> received = new ArrayList<>();
    private final EventListener listener = new EventListener() {
        @Override
        public void eventProc(EventId eventId, Object param) {
            received.add(param);
        }
    };

    private void deliver() {
        shadowOf(DeviceInfo.getInstance().getGameLooper()).idle();
    }

    @Test
    public void boundScreenGetsEventUntilUnbound() {
        EventBinder binder = new EventBinder();
        binder.bind(EventId.ON_ACCOUNT_SWITCH, listener);
        EventCenter.getInstance().postEvent(EventId.ON_ACCOUNT_SWITCH, "role 1");
        assertTrue(received.isEmpty()); // never inside postEvent
        deliver();
        assertEquals(1, received.size());
        assertEquals("role 1", received.get(0));

        binder.unbindAll();
        EventCenter.getInstance().postEvent(EventId.ON_ACCOUNT_SWITCH, "role 2");
        deliver();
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
