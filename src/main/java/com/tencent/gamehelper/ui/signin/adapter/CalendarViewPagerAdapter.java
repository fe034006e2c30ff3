/*
 * Pages a ViewPager over a list of GridViews, one grid per page, where each page's key object is
 * the GridView itself.
 */
package com.tencent.gamehelper.ui.signin.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

public class CalendarViewPagerAdapter extends PagerAdapter {

    private List<GridView> gridViews;

    @Override
    public int getCount() {
        return gridViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The grid is added to the container when its page is created and returned as the key, so
        // the identity check in isViewFromObject matches it.
        container.addView(gridViews.get(position));
        return gridViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(gridViews.get(position));
    }
}
