/*
 * A list view that takes vertical drags for itself and leaves horizontal ones to its children,
 * deciding from the movement summed since the down event.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 根据手势判断是左右方向还是上下方向：左右方向不拦截touch事件，上下方向拦截touch事件
 */
public class HomePageListView extends HomePageBaseListView {

    private float interceptLastX;
    private float interceptLastY;
    private float totalDx;
    private float totalDy;

    public HomePageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HomePageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomePageListView(Context context) {
        super(context);
    }

    /**
     * Sums absolute x and y movement from ACTION_DOWN and compares the totals on each move. Moves
     * of (3, 1) then (1, 5) give 4 against 6, so the list intercepts; a larger x total returns
     * false, and equal totals or other actions go to super.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDy = 0;
                totalDx = 0;
                interceptLastX = ev.getX();
                interceptLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float y = ev.getY();
                totalDx += Math.abs(x - interceptLastX);
                totalDy += Math.abs(y - interceptLastY);
                interceptLastX = x;
                interceptLastY = y;
                //left/right
                if (totalDx > totalDy) {
                    return false;
                }
                //up/down
                if (totalDy > totalDx) {
                    return true;
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }


}
