package com.tencent.gamehelper.view.pagerindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.gamehelper.ui.information.ItemTypeProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dots under looping banners: one per item, not per page; a pager without adapter is refused. */
@RunWith(RobolectricTestRunner.class)
public class CirclePageIndicatorTest {

    static class Pages extends PagerAdapter {
        final int count;

        Pages(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = new View(container.getContext());
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /** A looping banner: 6 pages showing 3 items. */
    static class LoopPages extends Pages implements ItemTypeProvider {
        LoopPages() {
            super(6);
        }

        @Override
        public int getItemCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            return position % 3;
        }
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private CirclePageIndicator screen(ViewPager pager) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pager, new LinearLayout.LayoutParams(300, 300));
        CirclePageIndicator indicator = new CirclePageIndicator(activity);
        root.addView(indicator, new LinearLayout.LayoutParams(300, 40));
        activity.setContentView(root);
        indicator.setViewPager(pager);
        root.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(340, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 300, 340);
        return indicator;
    }

    @Test
    public void loopingBannerShowsOneDotPerItem() {
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new LoopPages());
        CirclePageIndicator indicator = screen(pager);
        assertEquals(3, indicator.getPageCount());
        pager.setCurrentItem(4);
        assertEquals(1, indicator.getRealPosition(4));
    }

    @Test
    public void pagerWithoutAdapterIsRefused() {
        CirclePageIndicator indicator = new CirclePageIndicator(activity);
        try {
            indicator.setViewPager(new ViewPager(activity));
            fail("a pager without adapter must be refused");
        } catch (IllegalStateException expected) {
        }
        assertEquals(0, indicator.getPageCount());
    }
}
