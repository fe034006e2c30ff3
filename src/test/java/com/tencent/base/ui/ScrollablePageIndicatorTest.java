package com.tencent.base.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Laying out the scrollable tab indicator. */
@RunWith(RobolectricTestRunner.class)
public class ScrollablePageIndicatorTest {

    @Test
    public void exactWidthLayoutWithNoPagerMeasures() {
        ScrollablePageIndicator indicator = new ScrollablePageIndicator(RuntimeEnvironment.getApplication(), null);
        indicator.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        assertEquals(300, indicator.getMeasuredWidth());
    }
}
