package com.tencent.gamehelper.view.pagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Short bars under a banner pager, the current page's bar white and the others translucent.
 */
public class RectanglePageIndicator extends DotPageIndicator {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float barWidth;
    private float barHeight;
    private float gap;

    public RectanglePageIndicator(Context context) {
        this(context, null);
    }

    public RectanglePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectanglePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        barWidth = 12 * density;
        barHeight = 2 * density;
        gap = 4 * density;
        fillPaint.setColor(0x80FFFFFF);
        selectedPaint.setColor(Color.WHITE);
    }

    @Override
    protected float slotWidth() {
        return barWidth + gap;
    }

    @Override
    protected float markHeight() {
        return barHeight;
    }

    @Override
    protected void drawMark(Canvas canvas, int index, boolean selected, float left, float top) {
        float l = left + gap / 2f;
        canvas.drawRect(l, top, l + barWidth, top + barHeight, selected ? selectedPaint : fillPaint);
    }
}
