/*
 * A ViewPager for use inside other scrolling containers. While handling touches, it asks a direct
 * XSwipeRefreshLayout parent not to intercept them. canScroll judges any nested ViewPager other
 * than itself by page position. This pager takes over the drag when a nested pager is at its first
 * page dragging right or its last page dragging left.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.gamehelper.view.xswiperefreshlayout.XSwipeRefreshLayout;

public class ChildViewPager extends ViewPager {

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
		View parent = (View) getParent();
		if (parent instanceof XSwipeRefreshLayout) {
			((XSwipeRefreshLayout)parent).requestDisallowInterceptTouchEvent(true);
		}
	    return super.onTouchEvent(ev);
    }

    /**
     * 用于解决多级viewpager下，子viewpager滑动到边界后，多级父容器接盘滑动
     */
    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        boolean result = false;
        if (v != this && v instanceof ViewPager) {
            int position = ((ViewPager) v).getCurrentItem();
            int count = ((ViewPager) v).getAdapter().getCount();
			// Example with 5 pages: position 0 with dx 12 gives false, position 4 with dx -12
			// gives false, and position 2 gives true in either direction.
			result = !(position == 0 && dx > 0) && !(position == count - 1 && dx < 0);
        } else {
            result = super.canScroll(v, checkV, dx, x, y);
        }
        return result;
    }
}
