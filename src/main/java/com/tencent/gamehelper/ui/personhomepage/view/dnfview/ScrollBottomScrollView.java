/*
 * A ScrollView that tells a listener whether its content is scrolled to the end. Each scroll
 * change compares the bottom of the viewport with the height of the first child. It reports true
 * once on arriving at the end, and false on every scroll event elsewhere.
 */
package com.tencent.gamehelper.ui.personhomepage.view.dnfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ScrollBottomScrollView extends ScrollView {

    public interface OnScrollBottomListener {
        void onBottomStateChanged(boolean isBottom);
    }

    private OnScrollBottomListener listener;
    /**
     * Count of consecutive scroll events at the end; reset to zero at any other position.
     */
    private int bottomHitCount;

    public void setListener(OnScrollBottomListener listener) {
        this.listener = listener;
    }

    public ScrollBottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View contentView = getChildAt(0);
        // This is an exact match: a 700px view over 1400px of content is at the end only when
        // scrollY is 700. Padding is not taken into account.
        if (getHeight() + getScrollY() == contentView.getHeight()) {
            ++bottomHitCount;
            // only notify on the first scroll event that reaches the bottom
            if (bottomHitCount == 1)
                if (null != listener) {
                    listener.onBottomStateChanged(true);
                }
        } else {
            bottomHitCount = 0;
            if (null != listener) {
                listener.onBottomStateChanged(false);
            }
        }
    }
}
