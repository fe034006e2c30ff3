package com.tencent.base.ui;

import android.support.v4.view.ViewPager;

/**
 * Base interface for a ViewPager indicator.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

}
