/*
 * A pull-to-refresh layout spanning two side-by-side lists. It allows a refresh only when the list
 * under the finger is scrolled to its top. The decision is made on each ACTION_DOWN by enabling or
 * disabling the layout, and it then holds for the rest of that gesture. Refresh stays off while
 * disabled through setRefreshDisabled or until setScrollableLists has supplied both lists.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.tencent.skin.SkinSwipeRefreshLayout;

/**
 * 自定义SwipeRefreshLayout
 * 根据按下位置所在的列表是否滚动到顶部决定是否允许下拉刷新
 */
public class ContactSwipeRefreshLayout extends SkinSwipeRefreshLayout {
    private boolean refreshDisabled;
    private ListView leftList;
    private ListView rightList;

    public ContactSwipeRefreshLayout(Context context) {
        super(context);
    }

    public void setRefreshDisabled(boolean disabled) {
        this.refreshDisabled = disabled;
    }

    public ContactSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 不可操作，直接返回
        if (refreshDisabled) {
            setEnabled(false);
            return super.dispatchTouchEvent(ev);
        }
        // 列表未设置
        if (leftList == null || rightList == null) {
            setEnabled(false);
            return super.dispatchTouchEvent(ev);
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            boolean canDoRefresh = true;
            // The left list's width is the dividing line. With a left list 300 wide, a touch at x
            // 320 checks the right list.
            if (ev.getX() <= leftList.getWidth()) {
                // 左侧
                if ((leftList.getChildCount() > 0
                        && (leftList.getFirstVisiblePosition() != 0 || leftList.getChildAt(0).getTop() < 0))) {
                    canDoRefresh = false;
                }
            } else {
                // 右侧
                if ((rightList.getChildCount() > 0
                        && (rightList.getFirstVisiblePosition() != 0 || rightList.getChildAt(0).getTop() < 0))) {
                    canDoRefresh = false;
                }
            }
            setEnabled(canDoRefresh);
        }
        // Touches are still dispatched even when refresh is disabled, so the lists keep scrolling.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 设置有滑动处理的列表
     */
    public void setScrollableLists(ListView leftList, ListView rightList) {
        this.leftList = leftList;
        this.rightList = rightList;
    }
}
