package com.tencent.gamehelper.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Horizontal row whose first TextView gives way: the other children keep their full width and
 * the first text is shortened with an ellipsis to fit what is left (e.g. a name followed by tags).
 */
public class TextViewTruncateGroup extends LinearLayout {
    public TextViewTruncateGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public TextViewTruncateGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewTruncateGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() == 0 || !(getChildAt(0) instanceof TextView)
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            return;
        }
        int available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int others = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // measured against the whole row: super left them only what the first text did not take
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                others += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
        }
        TextView first = (TextView) getChildAt(0);
        LayoutParams lp = (LayoutParams) first.getLayoutParams();
        int room = Math.max(0, available - others - lp.leftMargin - lp.rightMargin);
        if (first.getMeasuredWidth() > room) {
            first.setSingleLine();
            first.setEllipsize(TextUtils.TruncateAt.END);
            // onLayout places children by their measured widths
            first.measure(MeasureSpec.makeMeasureSpec(room, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(first.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }
}
