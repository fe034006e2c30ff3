package com.tencent.gamehelper.view.pagerindicator;

import android.support.v4.view.ViewPager;

/**
 * A view that follows a ViewPager: it listens to its page changes once bound, and hands scrolls
 * and scroll states on to the listener that pageListener() names.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager viewPager);

    /** The caller's listener that page changes are handed on to, or null. */
    default ViewPager.OnPageChangeListener pageListener() {
        return null;
    }

    @Override
    default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageListener() != null) {
            pageListener().onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    default void onPageScrollStateChanged(int state) {
        if (pageListener() != null) {
            pageListener().onPageScrollStateChanged(state);
        }
    }
}
