package com.tencent.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round "heat" dial: a ring of e arcs turning slowly around a circle h dp wide, centred in the
 * view, with an optional picture q behind it. Subclasses draw the text inside the ring in
 * drawContent(Canvas); r is the circle's bounds.
 */
public class CycleHotView extends View {
    /**
     * Number of arcs on the ring.
     */
    protected int e = 3;
    /**
     * Diameter of the ring, in dp.
     */
    protected int h = 120;
    /**
     * Picture drawn inside the ring; none when null.
     */
    protected Bitmap q;
    /**
     * Bounds of the ring.
     */
    protected RectF r = new RectF();
    /**
     * Paint of the arcs.
     */
    protected Paint s = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float rotation;

    public CycleHotView(Context context) {
        this(context, null);
    }

    public CycleHotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CycleHotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        s.setStyle(Paint.Style.STROKE);
        s.setStrokeWidth(a(context, 3.0F));
        s.setColor(0xffffffff);
    }

    /**
     * dp to px for the context's screen.
     */
    protected static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = a(getContext(), h);
        float cx = getWidth() / 2.0F;
        float cy = getHeight() / 2.0F;
        r.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        if (q != null) {
            canvas.drawBitmap(q, null, r, null);
        }
        int arcs = e > 0 ? e : 1;
        float step = 360.0F / arcs;
        for (int i = 0; i < arcs; i++) {
            canvas.drawArc(r, rotation + i * step, step * 0.6F, false, s);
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
