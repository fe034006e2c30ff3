/*
 * Extends a horizontal list with two additions: an optional rebound mode, read from a styleable
 * attribute, and a way to stop a chosen ancestor from taking over horizontal drags. With rebound
 * enabled, both a fling and a finger lift call rebound(), and a fling always reports itself as
 * handled. While the finger moves, the registered parent is asked not to intercept touches, and an
 * up or cancel event gives interception back.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.tencent.gamehelper.AppAttr;

public class CustomHorizontalListView extends HorizontalListView {

    private boolean reboundEnabled = false;

    private ViewParent interceptParent;

    public CustomHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only styleable index 0 is read, as the rebound flag, and any other index is ignored. The
        // TypedArray is recycled after the loop.
        TypedArray ta =context.getTheme().obtainStyledAttributes(attrs, AppAttr.StyleableAttrs.customHorizontalListView, 0, 0);
        int num = ta.getIndexCount();
        for (int i = 0; i < num; i++) {
            int index = ta.getIndex(i);
            switch (index) {
                case 0:
                    reboundEnabled = ta.getBoolean(index, false);
                    break;
                default:
                    break;
            }
        }
        ta.recycle();
    }

    public CustomHorizontalListView(Context context) {
        this(context, null);
    }

    /**
     * This ancestor receives the requestDisallowInterceptTouchEvent calls in dispatchTouchEvent.
     * With none set, those calls are skipped.
     */
    public void setInterceptParent(ViewParent parent) {
        this.interceptParent = parent;
    }

    @Override
    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean defaultFling;
        if (!reboundEnabled) {
            defaultFling = super.onFling(e1, e2, velocityX, velocityY);
        } else {
            // The base fling still runs for its scrolling, but its result is replaced by true, and
            // then rebound() and a relayout follow.
            super.onFling(e1, e2, velocityX, velocityY);
            defaultFling = true;
            rebound();
            requestLayout();
        }
        return defaultFling;
    }

    // 手指抬起时回弹
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && reboundEnabled) {
            rebound();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE && interceptParent != null) {
            interceptParent.requestDisallowInterceptTouchEvent(true);
        }
        // Interception is handed back at the end of every gesture, so the parent can handle the
        // next gesture normally.
        if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
                && interceptParent != null) {
            interceptParent.requestDisallowInterceptTouchEvent(false);
        }
        return super.dispatchTouchEvent(ev);
    }
}
