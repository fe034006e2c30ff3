package com.tencent.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;

import com.tencent.gamehelper.AppAttr;

public class WrapContentGridView extends GridView {
    private int maxWidth;

    /**
     * Constructs a new GridView with a default style.
     *
     * @param context The Context object for the application.
     */
    public WrapContentGridView(Context context) {
        super(context);
        readAttributes(null);
    }

    /**
     * Constructs a new GridView with a custom style.
     *
     * @param context The Context object for the application.
     * @param attrs   The attributes defined for this GridView.
     */
    public WrapContentGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    /**
     * Constructs a new GridView with a custom style.
     *
     * @param context  The Context object for the application.
     * @param attrs    The attributes defined for this GridView.
     * @param defStyle The custom style for this gridview.
     */
    public WrapContentGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = getContext().obtainStyledAttributes(attrs, AppAttr.StyleableAttrs.WrapContentGridView, 0, 0);
        // Index 0 is the first attribute in the styleable array, and it defaults to 0 when it is
        // not set.
        maxWidth = a.getDimensionPixelSize(0, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is limited AT_MOST, so the grid takes its full content height, as in a scroll
        // container. Shifting right by two keeps the value within the size bits of a MeasureSpec.
        // A positive maxWidth caps that height instead.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxWidth > 0 ? maxWidth : Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
