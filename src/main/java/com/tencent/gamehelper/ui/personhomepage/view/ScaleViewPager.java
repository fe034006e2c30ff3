/*
 * Pager on top of HomePageCycleViewPager. Its scale mode, offset start, scale range and side
 * padding come from XML attributes, with defaults from the field initializers. The constructor
 * pushes the mode and offset start to the base class. A lock flag stops user dragging through both
 * touch hooks. Padding helpers set normal or scaled padding on a page that is a View or a
 * Fragment, and clampPosition limits how far a page change may jump.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.gamehelper.AppAttr;

public class ScaleViewPager extends HomePageCycleViewPager {
    public ScaleViewPager(Context context) {
        // Runs the attribute constructor with null attrs, so every field keeps its initializer
        // default.
        this(context, null);
    }
    private int scaleMode = 3;
    public int normalPaddingLeft = 160;
    public int normalPaddingRight = 160;
    public int normalPaddingTop = 0;
    public int normalPaddingBottom = 0;
    public int scaledPaddingLeft = 40;
    public int scaledPaddingRight = 40;
    public int scaledPaddingTop = 0;
    public int scaledPaddingBottom = 0;
    private boolean scrollLocked = false;
    /**
     * A value of zero or below disables the clamp in clampPosition.
     */
    public int maxScrollStep = -1;
    public float minScale = 0.9f;
    public float midScale = 1.f;
    public float maxScale = 1.f;
    private int offsetStart = -300;

    public ScaleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppAttr.StyleableAttrs.ScaleViewPager);
        // Only attributes actually present are visited, so any attribute not given keeps the
        // default above; dimensions arrive already converted to pixels.
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 1:
                    offsetStart = typedArray.getDimensionPixelSize(attr, offsetStart);
                    break;
                case 4:
                    minScale = typedArray.getFloat(attr, minScale);
                    break;
                case 6:
                    maxScale = typedArray.getFloat(attr, maxScale);
                    break;
                case 5:
                    midScale = typedArray.getFloat(attr, midScale);
                    break;

                case 0:
                    scaleMode = typedArray.getInteger(attr,scaleMode);
                    break;
                case 2:
                    normalPaddingLeft = typedArray.getDimensionPixelSize(attr, normalPaddingLeft);
                    break;

                case 3:
                    normalPaddingRight = typedArray.getDimensionPixelSize(attr, normalPaddingRight);
                    break;
            }
        }
        typedArray.recycle();
        // Applied after the loop so values from XML, not the defaults, reach the base class.
        setPageMode(scaleMode);
        setOffsetStart(offsetStart);
    }

    public void setScrollLocked(boolean locked) {
        scrollLocked = locked;
    }

    public void setMode(int mode){
        scaleMode = mode;
        setPageMode(scaleMode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While locked the event is not consumed and the base pager never sees it, since && stops
        // before the super call.
        return !scrollLocked && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Locked moves are intercepted so child views get no drag either, and onTouchEvent then
        // drops them. Other actions always reach the base handler.
        switch(ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                return scrollLocked || super.onInterceptTouchEvent(ev);
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Changing padding values does not touch existing pages; applyNormalPadding has to be called
     * again.
     */
    public void setNormalPaddingLeft(int paddingLeft) {
        normalPaddingLeft = paddingLeft;
    }

    public void setNormalPaddingRight(int paddingRight) {
        normalPaddingRight = paddingRight;
    }

    /**
     * A null item is ignored and a Fragment without a view yet is skipped; any other type throws.
     */
    public void applyNormalPadding(Object item){
        if (item == null) {
            return;
        }
        if (item instanceof View) {
            ((View) item).setPadding(normalPaddingLeft, normalPaddingTop, normalPaddingRight, normalPaddingBottom);
        } else if (item instanceof Fragment) {
            View fragmentView = ((Fragment) item).getView();
            if (fragmentView != null) {
                fragmentView.setPadding(normalPaddingLeft, normalPaddingTop, normalPaddingRight, normalPaddingBottom);
            }
        } else {
            throw new RuntimeException("list cannot contain nullable view or view cannot cast into View or Fragment");
        }
    }

    /**
     * Same as applyNormalPadding with the scaled values, which by default are 40 on each side and
     * 0 at top and bottom.
     */
    public void applyScaledPadding(Object item){
        if (item == null) {
            return;
        }
        if (item instanceof View) {
            ((View) item).setPadding(scaledPaddingLeft, scaledPaddingTop, scaledPaddingRight, scaledPaddingBottom);
        } else if (item instanceof Fragment) {
            View fragmentView = ((Fragment) item).getView();
            if (fragmentView != null) {
                fragmentView.setPadding(scaledPaddingLeft, scaledPaddingTop, scaledPaddingRight, scaledPaddingBottom);
            }
        } else {
            throw new RuntimeException("list cannot contain nullable view or view cannot cast into View or Fragment");
        }
    }

    public void setScaleAdapter(PagerAdapter adapter) {
        setPagerAdapter(adapter);
    }

    // Limits a jump to at most maxScrollStep pages away from the current page when the step is positive.
    @Override
    public int clampPosition(int p) {
        int current = getCurrentPosition();
        int realOffset = p - current;
        if (Math.abs(realOffset) > maxScrollStep && maxScrollStep > 0) {
            int realPosition;
            if (realOffset > 0) {
                realPosition = current + maxScrollStep;
            } else {
                realPosition = current - maxScrollStep;
            }
            p = realPosition;
        }
        return p;
    }

    public void setMaxScrollStep(int maxScrollStep) {
        this.maxScrollStep = maxScrollStep;
    }
}
