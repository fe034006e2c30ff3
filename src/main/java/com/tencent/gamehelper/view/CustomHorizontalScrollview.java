/*
 * Scrolls horizontally so that a given child ends up in the middle of the screen, limited to the
 * scroll range. It tracks how far it can still move left (the current scrollX) and right (the rest
 * of the overflow). The overflow is estimated as the summed measured widths of the first child
 * LinearLayout's children minus the screen width. It then issues a single smoothScrollBy toward
 * the centre.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class CustomHorizontalScrollview extends HorizontalScrollView {

    private Context context;

    /**
     * Working values that scrollToCenter recomputes from scrollX and the overflow at the start of
     * every call.
     */
    private int leftScroll;
    private int rightScroll;
    private int maxScroll;
    /**
     * The screen width is captured once at construction and used as the centre reference. It does
     * not follow the view's own width.
     */
    private int screenWidth;

    public CustomHorizontalScrollview(Context context) {
        super(context);
        this.context = context;
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
    }

    public CustomHorizontalScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
    }

    public CustomHorizontalScrollview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * getLeft is relative to the view's parent, so the calculation assumes the view sits directly
     * inside the first child LinearLayout.
     */
    public void scrollToCenter(View view) {
        leftScroll = this.getScrollX();
        maxScroll = getMaxScroll(view);
        rightScroll = maxScroll - leftScroll;
        int viewWidth = view.getWidth();
        // currentPos is the view's centre in on-screen coordinates. Example: screen 1080 (half
        // 540), scrollX 200, view left 300 and width 100 give 300+50-200=150.
        int currentPos = view.getLeft() + viewWidth / 2 - leftScroll;
        if (currentPos < screenWidth / 2) {
            // Continuing the example: the view needs to shift by 540-150=390 but only 200 is
            // available to the left, so absLeft is -190 and the else branch scrolls by -200, down
            // to 0.
            int absLeft = leftScroll - (screenWidth / 2 - currentPos);
            if (absLeft >= 0) {
                leftScroll -= (screenWidth / 2 - currentPos);
                smoothScrollBy(-(screenWidth / 2 - currentPos), 0);
                rightScroll += (screenWidth / 2 - currentPos);
            } else {
                smoothScrollBy(-leftScroll, 0);
                rightScroll += leftScroll;
                leftScroll = 0;
            }
        } else if (currentPos > screenWidth / 2) {
            // This is the mirror case for a view right of centre. If the wanted shift is larger
            // than rightScroll, it scrolls only by what remains and leaves the view off-centre at
            // the end of the range.
            int absLeft = rightScroll - (currentPos - screenWidth / 2);
            if (absLeft >= 0) {
                rightScroll -= (currentPos - screenWidth / 2);
                smoothScrollBy(currentPos - screenWidth / 2, 0);
                leftScroll += (currentPos - screenWidth / 2);
            } else {
                smoothScrollBy(rightScroll, 0);
                leftScroll += rightScroll;
                rightScroll = 0;
            }
        }
    }

    /**
     * The maximum scroll is measured against the full screen width.
     */
    public int getMaxScroll(View view) {
        return getOverflowWidth(0);
    }

    /**
     * Returns -1 when there is no child, and a non-positive itemWidth means the screen width. It
     * uses measured widths, so it is only meaningful after measurement, and the first child must
     * be a LinearLayout or the cast throws. Example: children of 400, 400 and 600 on a 1080 screen
     * give 1400-1080=320, and content narrower than the screen gives a negative value.
     */
    public int getOverflowWidth(int itemWidth) {
        int width = -1;
        if (itemWidth <= 0) {
            itemWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
        if (this.getChildCount() > 0) {
            LinearLayout parentLayout = (LinearLayout) this.getChildAt(0);
            int childCount = parentLayout.getChildCount();
            int childWidth = 0;
            for (int i = 0; i < childCount; i++) {
                View child = parentLayout.getChildAt(i);
                childWidth += child.getMeasuredWidth();
            }
            width = childWidth - itemWidth;
        }
        return width;
    }
}
