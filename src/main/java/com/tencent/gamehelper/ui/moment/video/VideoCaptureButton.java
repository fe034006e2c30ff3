/*
 * Draws a round record button and turns a long press into a timed capture reported through
 * CaptureCallback. A press held for 500 ms enters state 3 and, over 100 ms, grows the outer circle
 * and shrinks the inner one. It then calls onStart and runs a linear progress ring for maxDuration
 * ms. Release, cancel or regained window focus end the capture through onTooShort or onEnd, and a
 * completed ring reports onEnd(maxDuration). After each capture the circles animate back toward
 * their idle sizes.
 */
package com.tencent.gamehelper.ui.moment.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class VideoCaptureButton extends View
{
    /**
     * Milliseconds; minDuration starts at 0 and maxDuration at 10000 until the setters change
     * them.
     */
    private int minDuration;
    private int maxDuration;

    private int size; // 控件大小
    private float baseRadius; // 外圆半径
    private float outerRadius; // 按下时外圆半径
    private float innerRadius; // 内圆半径
    private float strokeWidth; // 画笔宽度
    private int padding; // 按下时园环宽度
    private int ringOffset; // 按下时内圆缩小的半径

    /**
     * Sweep of the progress arc in degrees, driven from 0 to 362 by progressAnimator while in
     * state 3.
     */
    private float progressSweep; // 当前旋转的角度
    private Paint paint;
    private RectF arcRect; // 扇形所在矩形
    private float centerX, centerY;

    /**
     * Its elapsed play time is the length reported on release. It is reused for every capture, and
     * its duration is reset to maxDuration at each start.
     */
    private ValueAnimator progressAnimator;

    private CaptureCallback captureListener;
    /**
     * Touches start a capture only in modes 258 and 259; the constructor sets 259.
     */
    private int captureMode;

    private StartProgressRunnable endRunnable;
    private LongPressRunnable longPressRunnable;

    // 0: 未点击, 1: 点击, 3: 长按录制中, 4: 取消
    private int state;
    private boolean captureDisabled = false;

    /**
     * diameter is that of the idle outer circle. E.g. size 200 gives padding 40, strokeWidth 12,
     * ringOffset 10, innerRadius 60 and center 140.
     */
    public VideoCaptureButton(Context context, int diameter)
    {
        super(context);
        // The sweep ends at 362 degrees, just past a full circle.
        progressAnimator = ValueAnimator.ofFloat(0, 362f);
        size = diameter;
        baseRadius = size / 2f;
        // 既然外圆半径在按下去的时候增大，那么就增大对应的大小
        outerRadius = baseRadius;
        innerRadius = baseRadius * 0.6f;
        strokeWidth = size / 16;
        padding = size / 5;
        ringOffset = size / 20;
        paint = new Paint();
        paint.setAntiAlias(true);
        progressSweep = 0f;
        longPressRunnable = new LongPressRunnable();
        endRunnable = new StartProgressRunnable();
        state = 0;
        captureMode = 259;

        maxDuration = 10000;

        // The centre is half the measured size, leaving padding on each side for the outer circle
        // to grow into.
        centerX = (size + padding * 2) / 2;
        centerY = (size + padding * 2) / 2;
        // The arc radius is the grown outer radius minus half the stroke, so the progress stroke
        // lies inside the pressed outer circle's edge.
        arcRect = new RectF(
                centerX - (baseRadius + padding - strokeWidth / 2),
                centerY - (baseRadius + padding - strokeWidth / 2),
                centerX + (baseRadius + padding - strokeWidth / 2),
                centerY + (baseRadius + padding - strokeWidth / 2));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's constraints: the view is always a square of size plus padding on
        // each side.
        setMeasuredDimension(size + padding * 2, size + padding * 2);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // 半透明大圆
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xB3FFFFFF);
        canvas.drawCircle(centerX, centerY, outerRadius, paint);

        // 实心小圆
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(centerX, centerY, innerRadius, paint);

        // The progress arc is drawn only in state 3, starting at the top (-90 degrees) and running
        // clockwise.
        if (state == 3)
        {
            paint.setAntiAlias(true);
            paint.setColor(0x9900CC00);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawArc(arcRect, -90, progressSweep, false, paint);
        }
    }

    float touchDownY;

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // A down event with more than one pointer is consumed without changing state.
                if (event.getPointerCount() > 1) // 过滤其他手指的down事件
                    return true;

                touchDownY = event.getY();

                state = 1;

                // The press is still tracked in state 1, so release goes through cancelCapture,
                // but no long-press timer is posted.
                if (captureDisabled || (captureMode != 258 && captureMode != 259))
                    break;

                // If the finger lifts within 500 ms, cancelCapture removes this callback and
                // nothing is recorded.
                postDelayed(longPressRunnable, 500);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                cancelCapture();
                break;
            case MotionEvent.ACTION_MOVE:
                if (captureListener == null || state != 3)
                    break;

                if (captureMode != 258 && captureMode != 259)
                    return true;

                // Upward drag distance in pixels from the touch-down point; it is positive when
                // the finger moves up.
                captureListener.onZoom(touchDownY - event.getY());

                break;
        }

        return true;
    }

    private void cancelCapture()
    {
        // Pending long presses are dropped first. Only a capture in state 3 produces a callback;
        // every other state just returns to idle.
        removeCallbacks(longPressRunnable);
        switch (state)
        {
            case 3:
                state = 4;
                removeCallbacks(endRunnable);
                finishCapture(false);
                break;
        }

        state = 0;
    }

    public void setCaptureDisabled(boolean disabled)
    {
        captureDisabled = disabled;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);
        // Regaining window focus ends any press or capture in progress.
        if (hasWindowFocus)
            cancelCapture();
    }

    /**
     * reachedMax is true when the progress animation reached maxDuration; the limit is reported
     * instead of the play time, and "too short" applies only to early releases.
     */
    private void finishCapture(boolean reachedMax)
    {
        // Set before resetProgress cancels progressAnimator. Cancelling also fires its end
        // listener, which acts only in state 3, so the capture is not finished twice.
        state = 4;
        if (captureListener != null)
        {
            // With minDuration 2000, a release after 1500 ms calls onTooShort(1500), while one
            // after 4000 ms calls onEnd(4000).
            if (progressAnimator.getCurrentPlayTime() < minDuration && !reachedMax)
            {
                captureListener.onTooShort(progressAnimator.getCurrentPlayTime());
            } else
            {
                if (reachedMax)
                    captureListener.onEnd(maxDuration);
                else
                    captureListener.onEnd(progressAnimator.getCurrentPlayTime());
            }
        }

        resetProgress();
    }

    private void resetProgress()
    {
        progressAnimator.cancel();
        progressSweep = 0f;
        invalidate();

        // Reverses the press animation from the current radii: the outer circle shrinks by padding
        // and the inner grows by ringOffset.
        animateRing(outerRadius, outerRadius - padding, innerRadius, innerRadius + ringOffset);
    }

    // 外圈变动
    private void animateRing(float outValueFrom, float outValueTo, float inValueFrom, float inValueTo)
    {
        // 外圆动画
        ValueAnimator animator = ValueAnimator.ofFloat(outValueFrom, outValueTo);
        // 内圆动画
        ValueAnimator innerAnimator = ValueAnimator.ofFloat(inValueFrom, inValueTo);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                outerRadius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        innerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                innerRadius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                // Only the grow animation, which ends in state 3, leads to onStart and the
                // progress ring. The shrink after a capture ends in state 4 or 0 and does nothing
                // here.
                if (state == 3)
                {
                    if (captureListener != null)
                        captureListener.onStart(0, 0);
                    post(endRunnable);
                }
            }
        });

        // Both circles change over 100 ms, so onStart follows the 500 ms long press by that much.
        animator.setDuration(100);
        innerAnimator.setDuration(100);
        animator.start();
        innerAnimator.start();
    }

    // 长按后处理的逻辑Runnable
    private class LongPressRunnable implements Runnable
    {
        @Override
        public void run()
        {
            // State is set before the animation so that the grow animation's end listener goes on
            // to start the capture.
            state = 3;
            // 外圆增大， 内圆变小
            animateRing(outerRadius, outerRadius + padding, innerRadius, innerRadius - ringOffset);
        }
    }

    // 更新进度条
    private class StartProgressRunnable implements Runnable
    {
        @Override
        public void run()
        {// 设置动画变化过程监听，更新进度条绘制
            // This animator is reused for every capture, so old listeners are cleared to keep them
            // from piling up and finishing a capture more than once.
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.removeAllListeners();
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    if (state == 3)
                        progressSweep = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });

            // 设置动画完成事件监听
            progressAnimator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    // The ring ran its full length while still held, so the capture ends at the
                    // limit.
                    if (state == 3)
                        finishCapture(true);
                }
            });

            progressAnimator.setInterpolator(new LinearInterpolator());
            // Linear timing makes the sweep proportional to elapsed time: 5000 ms of a 10000 ms
            // limit draws 181 degrees.
            progressAnimator.setDuration(maxDuration);
            progressAnimator.start();
        }
    }

    public void setMinDuration(int value)
    {
        minDuration = value;
    }

    public void setMaxDuration(int value)
    {
        maxDuration = value;
    }

    public void setCaptureListener(CaptureCallback callback)
    {
        captureListener = callback;
    }

    public void setMode(int mode)
    {
        captureMode = mode;
    }
}
