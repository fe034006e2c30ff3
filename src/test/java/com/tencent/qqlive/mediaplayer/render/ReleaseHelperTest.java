package com.tencent.qqlive.mediaplayer.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReleaseHelperTest {

    @Test
    public void acquireOnInterruptedThreadTakesPermitAndKeepsInterrupt() {
        ReleaseHelper helper = new ReleaseHelper(1);
        Thread.currentThread().interrupt();
        helper.acquire();
        boolean interrupted = Thread.interrupted();
        assertEquals(0, helper.getAvailablePermits());
        assertTrue(interrupted);
    }
}
