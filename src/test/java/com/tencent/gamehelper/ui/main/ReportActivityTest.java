package com.tencent.gamehelper.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The report reasons are read back from the "a_b_" text WelcomeActivity stores. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    @Test
    public void reasonsAreSplitOnUnderscoresAndEmptyOnesDropped() {
        assertEquals(Arrays.asList("spam", "abuse"), ReportActivity.parseReasons("spam_abuse_"));
        assertTrue(ReportActivity.parseReasons("_").isEmpty());
        assertTrue(ReportActivity.parseReasons(null).isEmpty());
    }
}
