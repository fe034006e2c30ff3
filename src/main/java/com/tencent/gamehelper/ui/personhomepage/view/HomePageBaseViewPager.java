package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The home page's view pager: a support ViewPager whose paging by touch can be switched off, with
 * the listener types the home page views implement.
 */
public class HomePageBaseViewPager extends ViewPager {

    /**
     * Page scroll and selection callbacks.
     */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    /**
     * A view that follows the pager's pages, such as a page indicator.
     */
    public interface PageListener extends OnPageChangeListener {
    }

    private boolean scrollEnabled = true;

    public HomePageBaseViewPager(Context context) {
        super(context);
    }

    public HomePageBaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }
}
