package com.tencent.gamehelper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay of the QR scanner preview: darkens everything but a centred square window, marks the
 * window's corners and sweeps a scan line through it. With setHasScan(false) the window is masked
 * too and no line runs (scanning is off for that game).
 */
public class ViewfinderView extends View {
    private static final long ANIMATION_DELAY = 20L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int CORNER_COLOR = 0xFF3DA5FF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private boolean hasScan = true;
    private int lineTop = -1;
    private final float density;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public void setHasScan(boolean hasScan) {
        this.hasScan = hasScan;
        invalidate();
    }

    public boolean hasScan() {
        return hasScan;
    }

    /** The scan window in view coordinates: a centred square of 5/8 of the shorter side. */
    public Rect getFramingRect() {
        int size = Math.min(getWidth(), getHeight()) * 5 / 8;
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        frame.set(left, top, left + size, top + size);
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        paint.setColor(MASK_COLOR);
        if (!hasScan) {
            canvas.drawRect(0, 0, width, height, paint);
            return;
        }
        Rect r = getFramingRect();
        canvas.drawRect(0, 0, width, r.top, paint);
        canvas.drawRect(0, r.top, r.left, r.bottom, paint);
        canvas.drawRect(r.right, r.top, width, r.bottom, paint);
        canvas.drawRect(0, r.bottom, width, height, paint);

        int len = (int) (16 * density);
        int thick = (int) (3 * density);
        paint.setColor(CORNER_COLOR);
        canvas.drawRect(r.left, r.top, r.left + len, r.top + thick, paint);
        canvas.drawRect(r.left, r.top, r.left + thick, r.top + len, paint);
        canvas.drawRect(r.right - len, r.top, r.right, r.top + thick, paint);
        canvas.drawRect(r.right - thick, r.top, r.right, r.top + len, paint);
        canvas.drawRect(r.left, r.bottom - thick, r.left + len, r.bottom, paint);
        canvas.drawRect(r.left, r.bottom - len, r.left + thick, r.bottom, paint);
        canvas.drawRect(r.right - len, r.bottom - thick, r.right, r.bottom, paint);
        canvas.drawRect(r.right - thick, r.bottom - len, r.right, r.bottom, paint);

        if (lineTop < r.top || lineTop >= r.bottom - thick) {
            lineTop = r.top;
        } else {
            lineTop += (int) Math.max(1, 2 * density);
        }
        paint.setColor(Color.GREEN);
        canvas.drawRect(r.left + thick, lineTop, r.right - thick, lineTop + Math.max(1, (int) density), paint);
        postInvalidateDelayed(ANIMATION_DELAY, r.left, r.top, r.right, r.bottom);
    }
}
