package com.tencent.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round "heat" dial: a ring of arcCount arcs turning slowly around a circle ringSizeDp dp wide,
 * centred in the view, with an optional picture behind it. Subclasses draw the text inside the ring
 * in drawContent(Canvas); ringBounds is the circle's bounds.
 */
public class CycleHotView extends View {
    /**
     * Number of arcs on the ring.
     */
    protected int arcCount = 3;
    /**
     * Diameter of the ring, in dp.
     */
    protected int ringSizeDp = 120;
    /**
     * Picture drawn inside the ring; none when null.
     */
    protected Bitmap picture;
    /**
     * Bounds of the ring.
     */
    protected RectF ringBounds = new RectF();
    /**
     * Paint of the arcs.
     */
    protected Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float rotation;

    public CycleHotView(Context context) {
        this(context, null);
    }

    public CycleHotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CycleHotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(dpToPx(context, 3.0F));
        arcPaint.setColor(0xffffffff);
    }

    /**
     * dp to px for the context's screen.
     */
    protected static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = dpToPx(getContext(), ringSizeDp);
        float cx = getWidth() / 2.0F;
        float cy = getHeight() / 2.0F;
        ringBounds.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        if (picture != null) {
            canvas.drawBitmap(picture, null, ringBounds, null);
        }
        int arcs = arcCount > 0 ? arcCount : 1;
        float step = 360.0F / arcs;
        for (int i = 0; i < arcs; i++) {
            canvas.drawArc(ringBounds, rotation + i * step, step * 0.6F, false, arcPaint);
        }
        drawContent(canvas);
        rotation = (rotation + 1.0F) % 360;
        if (getVisibility() == VISIBLE && getWindowToken() != null) {
            postInvalidateDelayed(40);
        }
    }

    /**
     * Draws the content inside the ring; nothing here.
     */
    protected void drawContent(Canvas canvas) {
    }
}
