/*
 * Draws a horizontal progress bar as two rounded rectangles: a full-width track and a filled part
 * whose width follows progress, a percentage from 0 to 100. The value is either set directly with
 * setProgress or animated up from zero with doDraw.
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

public final class DNFRateHorizonLine extends View {
    private static final String TAG = "dnfhome|" + DNFRateHorizonLine.class.getSimpleName();

    private static int TRACK_COLOR = Color.parseColor("#bdbdbd");
    private static int PROGRESS_COLOR = Color.parseColor("#fbbf43");

    private Paint paint = new Paint();

    protected float progress;

    public DNFRateHorizonLine(Context context) {
        this(context, null);
    }

    public DNFRateHorizonLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DNFRateHorizonLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 画灰色矩形
        paint.setColor(TRACK_COLOR);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(getWidth());
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A new rectangle is built on each draw and then reused for the filled part; corners use a
        // fixed 5px radius.
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rectF, 5f, 5f, paint);

        // 画橙色矩形
        paint.setColor(PROGRESS_COLOR);
        // Filled width scales with the percentage; for example, 40 on a 300px-wide bar gives
        // 120px.
        rectF.set(0, 0, (progress / 100) * getWidth(), getHeight());
        canvas.drawRoundRect(rectF, 5f, 5f, paint);
    }

    public void setProgress(float rate) {
        // Unlike the ring view, the value is stored as a percentage without conversion.
        progress = rate;
        invalidate();
    }

    public void doDraw(float rate) {
        progress = rate;
        TLog.f(TAG, "doDraw, progress=" + rate);
        AnimatorSet animSet = new AnimatorSet();
        // ObjectAnimator calls setProgress on each frame, redrawing the bar from empty up to rate
        // over 2 seconds.
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "progress", 0, rate);
        anim.setDuration(2 * 1000);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.playTogether(anim);
        animSet.start();
    }
}
