package com.tencent.gamehelper.view.pagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Tab indicator of the moment screen: a TabPageIndicator that also reports a tap on the tab of the
 * page already shown (to scroll that page back to its top).
 */
public class MomentTabPageIndicator extends TabPageIndicator {

    public interface TabPageTouchListener {
        void onTouchTab(MotionEvent motionEvent);
    }

    private TabPageTouchListener touchListener;

    public MomentTabPageIndicator(Context context) {
        super(context);
    }

    public MomentTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTabTouchListener(TabPageTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP && touchListener != null) {
            int x = (int) ev.getX() + getScrollX();
            int current = getCurrentItem();
            if (current < getTabCount()) {
                android.view.View tab = getTab(current);
                if (x >= tab.getLeft() && x < tab.getRight()) {
                    touchListener.onTouchTab(ev);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
