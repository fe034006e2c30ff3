package com.tencent.gamehelper.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The list that lets a pager in its first row take sideways swipes. */
@RunWith(RobolectricTestRunner.class)
public class CustomListViewTest {

    @Test
    public void sidewaysMoveOnAnEmptyListIsHandled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomListView list = new CustomListView(activity, null);
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 12, 0));
        assertEquals(0, list.getChildCount());
    }
}
