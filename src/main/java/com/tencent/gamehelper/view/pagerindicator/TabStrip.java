/*
 * Lays out children in a row or column and draws its own dividers between them, using the divider,
 * showDividers and dividerPadding values from a style. The constructor reads that style and passes
 * the drawable to setDividerDrawable, which caches its intrinsic size. measureChildWithMargins
 * then reserves that size as a margin before each child that gets a divider, and onDraw paints the
 * drawable into the reserved gap. Both passes ask shouldDrawDividerBefore, so the space and the
 * drawing stay in step.
 */
package com.tencent.gamehelper.view.pagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

class TabStrip extends LinearLayout {
    /**
     * Positions in this array set the indices read in the constructor: 0 is the divider drawable,
     * 1 is showDividers and 2 is dividerPadding.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.divider,
            android.R.attr.showDividers,
            android.R.attr.dividerPadding
    };

    private Drawable divider;
    private int dividerWidth;
    private int dividerHeight;
    private int dividerPadding;
    private int showDividers;

    public TabStrip(Context context, int styleAttr) {
        super(context);
        final TypedArray ta = context.obtainStyledAttributes(null, ATTRS, styleAttr, 0);
        setDividerDrawable(ta.getDrawable(0));
        dividerPadding = ta.getDimensionPixelSize(2, 0);
        // Only the SHOW_DIVIDER_MIDDLE bit of this value is tested later; when the attribute is
        // missing the value is 0 and no dividers are reserved or drawn.
        showDividers = ta.getInteger(1, 0);
        ta.recycle();
    }

    @Override
    public void setDividerDrawable(Drawable divider) {
        // Passing the drawable already held returns early, so no new layout pass is requested.
        if (divider == this.divider) {
            return;
        }
        this.divider = divider;
        if (divider != null) {
            dividerWidth = divider.getIntrinsicWidth();
            dividerHeight = divider.getIntrinsicHeight();
        } else {
            dividerWidth = 0;
            dividerHeight = 0;
        }
        // With no drawable, onDraw is skipped entirely; requestLayout makes
        // measureChildWithMargins apply the new width or height as margins.
        setWillNotDraw(divider == null);
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (divider == null) {
            return;
        }
        final boolean vertical = getOrientation() == VERTICAL;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE || !shouldDrawDividerBefore(i)) {
                continue;
            }
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (vertical) {
                // The top or left margin is the gap reserved during measuring, so the drawable
                // fills exactly that gap. In a vertical strip it spans the width minus padding and
                // dividerPadding, dividerHeight tall; a horizontal strip uses the same rule turned
                // sideways.
                final int top = child.getTop() - lp.topMargin;
                divider.setBounds(getPaddingLeft() + dividerPadding, top,
                        getWidth() - getPaddingRight() - dividerPadding, top + dividerHeight);
            } else {
                final int left = child.getLeft() - lp.leftMargin;
                divider.setBounds(left, getPaddingTop() + dividerPadding,
                        left + dividerWidth, getHeight() - getPaddingBottom() - dividerPadding);
            }
            divider.draw(canvas);
        }
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        final int index = indexOfChild(child);

        final int orientation = getOrientation();
        final LayoutParams params = (LayoutParams) child.getLayoutParams();
        // The gap is written into the child's own LayoutParams before the superclass measures it,
        // so the divider space counts as part of the child's margin; any left margin set earlier,
        // such as a tab margin, is overwritten for these children.
        if (shouldDrawDividerBefore(index)) {
            if (orientation == VERTICAL) {
                params.topMargin = dividerHeight;
            } else {
                params.leftMargin = dividerWidth;
            }
        }

        final int count = getChildCount();
        if (index == count - 1 && shouldDrawDividerBefore(count)) {
            if (orientation == VERTICAL) {
                params.bottomMargin = dividerHeight;
            } else {
                params.rightMargin = dividerWidth;
            }
        }

        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }

    /**
     * Determines where individual dividers should be drawn.
     *
     * @param index The child index.
     * @return <code>true</code> if a divider should be drawn before the child
     * at index.
     */
    private boolean shouldDrawDividerBefore(int index) {
        // Example: with children A, B (GONE) and C and the middle flag set, index 2 scans back
        // past B, finds A visible and returns true. Index 1 also returns true, but onDraw skips B
        // because it is gone. Index 0 and an index equal to the child count never get a divider.
        if (index == 0 || index == getChildCount()) {
            return false;
        }
        if ((showDividers & SHOW_DIVIDER_MIDDLE) == 0) {
            return false;
        }
        for (int i = index - 1; i >= 0; i--) {
            if (getChildAt(i).getVisibility() != GONE) {
                return true;
            }
        }
        return false;
    }
}
