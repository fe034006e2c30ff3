package com.tencent.gamehelper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The fixed-height comment list: it is as tall as its first three rows. */
@RunWith(RobolectricTestRunner.class)
public class SlideDisableListViewTest {

    @Test
    public void listGrowsWhenCommentsArrive() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlideDisableListView list = new SlideDisableListView(activity);
        list.setDividerHeight(0);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        int width = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST);
        list.measure(width, height);
        assertEquals(0, list.getMeasuredHeight());

        adapter.add("first");
        adapter.add("second");
        list.measure(width, height);
        int two = list.getMeasuredHeight();
        assertTrue(two > 0);
        adapter.add("third");
        list.measure(width, height);

        assertEquals(two * 3 / 2, list.getMeasuredHeight());
        assertEquals(480, list.getMeasuredWidth());
    }
}
