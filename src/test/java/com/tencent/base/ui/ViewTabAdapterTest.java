package com.tencent.base.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Showing tabs through the tab adapter. */
@RunWith(RobolectricTestRunner.class)
public class ViewTabAdapterTest {

    @Test
    public void pagerShowsTheFirstTabsFragment() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        Fragment first = new Fragment();
        List<ViewTabAdapter.TabInfo> tabs = new ArrayList<ViewTabAdapter.TabInfo>();
        tabs.add(new ViewTabAdapter.TabInfo("一", first));
        tabs.add(new ViewTabAdapter.TabInfo("二", new Fragment()));
        pager.setAdapter(new ViewTabAdapter(activity.getSupportFragmentManager(), tabs) {});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isAdded());
    }
}
