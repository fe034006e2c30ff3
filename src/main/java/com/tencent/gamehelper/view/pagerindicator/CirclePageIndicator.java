package com.tencent.gamehelper.view.pagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Round dots under a pager (emoji pages, banners, guide pages): grey dots, the current one white.
 */
public class CirclePageIndicator extends DotPageIndicator {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        radius = 3 * density;
        fillPaint.setColor(0xFFCCCCCC);
        selectedPaint.setColor(Color.WHITE);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setPageColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        selectedPaint.setColor(color);
        invalidate();
    }

    @Override
    protected float slotWidth() {
        return radius * 4;
    }

    @Override
    protected float markHeight() {
        return radius * 2;
    }

    @Override
    protected void drawMark(Canvas canvas, int index, boolean selected, float left, float top) {
        canvas.drawCircle(left + slotWidth() / 2f, top + radius, radius, selected ? selectedPaint : fillPaint);
    }
}
