package com.tencent.gamehelper.view.pagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

/**
 * Banner indicator whose marks are drawables: with a PagerIndicatorColorProvider adapter each mark
 * is the drawable resource the adapter gives for its index (the adapter picks the selected one);
 * otherwise plain dots.
 */
public class IconPageIndicator extends DotPageIndicator {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float iconSize;

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        iconSize = 6 * density;
        fillPaint.setColor(0x80FFFFFF);
        selectedPaint.setColor(Color.WHITE);
    }

    @Override
    protected float slotWidth() {
        return iconSize * 2;
    }

    @Override
    protected float markHeight() {
        return iconSize;
    }

    @Override
    protected void drawMark(Canvas canvas, int index, boolean selected, float left, float top) {
        float l = left + iconSize / 2f;
        if (viewPager.getAdapter() instanceof PagerIndicatorColorProvider) {
            int resId = ((PagerIndicatorColorProvider) viewPager.getAdapter()).getIndicatorColor(index);
            Drawable drawable = resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId);
            if (drawable != null) {
                drawable.setBounds((int) l, (int) top, (int) (l + iconSize), (int) (top + iconSize));
                drawable.draw(canvas);
                return;
            }
        }
        canvas.drawCircle(l + iconSize / 2f, top + iconSize / 2f, iconSize / 2f, selected ? selectedPaint : fillPaint);
    }
}
