package com.tencent.gamehelper.view.pagerindicator;

import android.support.v4.view.ViewPager;

/**
 * A view that follows a ViewPager: it listens to its page changes once bound.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager viewPager);
}
