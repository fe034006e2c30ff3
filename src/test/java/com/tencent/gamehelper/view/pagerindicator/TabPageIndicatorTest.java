package com.tencent.gamehelper.view.pagerindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The information channel tabs: one tab per page title; a tap selects its page; icons come from the adapter. */
@RunWith(RobolectricTestRunner.class)
public class TabPageIndicatorTest {

    static class Channels extends CirclePageIndicatorTest.Pages implements IconProvider {
        Channels() {
            super(3);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "channel " + position;
        }

        @Override
        public int getIconResId(int position) {
            return position == 2 ? android.R.drawable.star_on : 0;
        }
    }

    @Test
    public void tabsFollowTitlesAndSelectPages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new Channels());
        TabPageIndicator indicator = new TabPageIndicator(activity);
        root.addView(indicator);
        root.addView(pager);
        activity.setContentView(root);
        indicator.setViewPager(pager);

        assertEquals(3, indicator.getTabCount());
        assertEquals("channel 1", indicator.getTab(1).getText().toString());
        assertTrue(indicator.getTab(0).isSelected());

        indicator.getTab(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(indicator.getTab(2).isSelected());
        assertNotNull(indicator.getTab(2).getCompoundDrawables()[2]);
        assertNull(indicator.getTab(1).getCompoundDrawables()[2]);

        pager.setCurrentItem(0);
        assertTrue(indicator.getTab(0).isSelected());
    }
}
