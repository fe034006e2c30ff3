/*
 * A refresh layout that only considers intercepting touches during a mostly vertical drag. Whether
 * the child can still scroll up comes from a pluggable checker. Without a checker,
 * canChildScrollUp returns false, so the child is always treated as being at its top.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.tencent.skin.SkinSwipeRefreshLayout;

public class CustomSwipeRefreshLayout extends SkinSwipeRefreshLayout {

    public interface ScrollUpChecker {

        /**
         * 判断子view是否还能向上滚动
         */
        boolean isChildScrollUp();
    }

    // 上一次触摸位置
    private float downX;
    private float downY;

    // 触发移动数据的最小距离
    private int touchSlop;
    private ScrollUpChecker scrollUpChecker;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        /*
         * 水平滑动时不处理swipelayout的滑动
         */
        ViewConfiguration conf = ViewConfiguration.get(context);
        touchSlop = conf.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The position at ACTION_DOWN is the baseline for every move in the gesture. The
                // base class still receives the down event below.
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();

                final float dx = Math.abs(curX - downX);
                final float dy = Math.abs(curY - downY);

                // A move is handed to the base interception logic only when it is more vertical
                // than horizontal and longer than the touch slop; otherwise it is never
                // intercepted. Example with a slop of 16: dx 30 and dy 20 gives false; dx 5 and dy
                // 40 lets the base class decide.
                if (dy > dx && dy > touchSlop) {
                    return super.onInterceptTouchEvent(ev);
                }
                return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void setScrollUpChecker(ScrollUpChecker scrollUpChecker) {
        this.scrollUpChecker = scrollUpChecker;
    }

    @Override
    public boolean canChildScrollUp() {
        // A null checker counts as "cannot scroll up".
        return scrollUpChecker != null && scrollUpChecker.isChildScrollUp();
    }
}
