/*
 * Draws a ring progress indicator: a full track circle, with a progress arc over it that starts at
 * the top and sweeps counterclockwise. progress is held in degrees and is either set directly
 * through setProgress or animated up from zero by doDraw.
 */
package com.tencent.gamehelper.ui.personhomepage.view.dnfview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.utils.DisplayUtils;

public final class DNFRateCircle extends View {
    private static final String TAG = "dnfhome|" + DNFRateCircle.class.getSimpleName();

    private static int TRACK_COLOR = Color.parseColor("#ededed");
    private static int PROGRESS_COLOR = Color.parseColor("#f94509");

    private Paint paint = new Paint();
    private RectF arcRect = new RectF();
    /**
     * Ring thickness in pixels, fixed at 10dp when the view is constructed.
     */
    private int strokeWidth;

    protected float progress;

    public DNFRateCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DNFRateCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        strokeWidth = DisplayUtils.dipToPx(context, 10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the width serves as both centre coordinates and outer radius, so the ring fits a
        // square view. The radius is pulled in by half the stroke (integer division) to keep the
        // stroke inside the bounds; for example, width 200px and stroke 30px give centre 100 and
        // radius 85.
        float w = getWidth() * 1.0f / 2;
        float radius = w - strokeWidth / 2;

        // 画灰色圆环
        paint.setColor(TRACK_COLOR);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawCircle(w, w, radius, paint);

        // 画橙色圆环
        paint.setColor(PROGRESS_COLOR);
        arcRect.set(w - radius, w - radius, w + radius, w + radius);
        // A negative sweep starting at -90 degrees draws from the top counterclockwise.
        canvas.drawArc(arcRect, -90, -progress, false, paint);
    }

    public void setProgress(float rate) {
        // Converts a percentage to degrees; for example, 25 becomes 90.
        progress = rate * 360 / 100;
        invalidate();
    }

    public void doDraw(float rate) {
        progress = rate;
        TLog.f(TAG, "doDraw, progress=" + rate);
        AnimatorSet animSet = new AnimatorSet();
        // The animator drives the "progress" property through setProgress, so each frame converts
        // the animated percentage to degrees and redraws, over 2 seconds.
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "progress", 0, rate);
        anim.setDuration(2 * 1000);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.playTogether(anim);
        animSet.start();
    }
}
