/*
 * TextView that can force its height from its measured width by a fixed aspect ratio set through
 * setAspectRatio.
 */
package com.tencent.gamehelper.ui.chat.emoji;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class EmojiTextView extends AppCompatTextView {
    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After normal measuring, height becomes width * ratioHeight / ratioWidth, truncated; for
        // a 300px width and setAspectRatio(4, 3) the height is 225. A zero in either value keeps
        // the normal size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratioHeight != 0 && ratioWidth != 0) {
            int width = getMeasuredWidth();
            int height = (int) (width * 1.0 * ratioHeight / ratioWidth);
            setMeasuredDimension(width, height);
        }
    }

    public void setAspectRatio(int width, int height) {
        // A relayout is requested only when the ratio actually changes.
        if (height != ratioHeight || width != ratioWidth) {
            ratioWidth = width;
            ratioHeight = height;
            requestLayout();
        }
    }
}
