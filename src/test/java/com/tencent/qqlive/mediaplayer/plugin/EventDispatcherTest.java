package com.tencent.qqlive.mediaplayer.plugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {

    @Test
    public void releaseTwiceDoesNotThrow() {
        EventDispatcher dispatcher = new EventDispatcher();
        dispatcher.release();
        dispatcher.release();
    }
}
