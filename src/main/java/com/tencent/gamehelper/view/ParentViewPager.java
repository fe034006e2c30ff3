/*
 * ViewPager that lets nested horizontal views keep a drag until they reach an end. Returning true
 * from canScroll means a child will scroll, so the pager leaves the drag alone. At a nested
 * pager's first or last page, or at a HorizontalListView's edge, it returns false and this pager
 * takes over.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.meetme.android.horizontallistview.HorizontalListView;

/**
 * 处理viewpage横向滑动的解决
 *
 */
public class ParentViewPager extends ViewPager {
    protected boolean scrollEnabled = true;

    public ParentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    /**
     * check view is scrolled to left most,if so return false
     */
    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // When scrolling is disabled, every view is reported as scrollable, so the pager never
        // intercepts.
        if(!scrollEnabled) {
            return true;
        }
        if (v != this && v instanceof ViewPager) {
            int currentItem = ((ViewPager) v).getCurrentItem();
            int count = ((ViewPager) v).getAdapter().getCount();
            // For example, with 3 pages, current item 2 and dx -5 (finger moving left), the nested
            // pager is on its last page, so this returns false and the outer pager changes page.
            return !((currentItem == 0 && dx > 0)
                    || (currentItem == count - 1 && dx < 0));
        }

        if (v != this && v instanceof HorizontalListView) {
            HorizontalListView list = (HorizontalListView) v;
            // The left end needs the first item visible, a scroll offset of 0 and dx > 0. The
            // right end needs the last item visible, dx < 0 and that item's right edge within the
            // right padding.
            boolean left = list.getFirstVisiblePosition() == 0 && dx > 0 && list.getCurrentX() == 0;
            boolean right = list.getLastVisiblePosition() == list.getAdapter().getCount() - 1 && dx < 0 &&
                    list.getChildAt(list.getChildCount() - 1) != null &&
                            list.getChildAt(list.getChildCount() - 1).getRight() <= list.getWidth()-list.getPaddingRight();

            return !(left || right);
        }

        // A SeekBar always keeps the drag.
        if (v != this && v instanceof SeekBar ) {
            return true;
        }

        // super walks into the children and calls this method on each one, so these checks also
        // reach views nested deeper.
        return super.canScroll(v, checkV, dx, x, y);
    }
}
