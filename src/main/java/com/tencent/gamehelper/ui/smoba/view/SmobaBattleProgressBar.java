/*
 * Draws a horizontal bar: first a background from a drawable or a flat colour, then a fill whose
 * width is the progress percentage of the view width. The fill is painted from a drawable, a solid
 * colour or a start-to-end gradient. start() adds an animated mode in which an inner ticker on the
 * main looper invalidates the view every 50 ms. In that mode onDraw scales the set progress by the
 * share of the duration that has passed, so the fill grows from empty to its target. When the time
 * runs out or the Activity finishes, the ticker stops itself and the bar is drawn at its full set
 * progress.
 */
package com.tencent.gamehelper.ui.smoba.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.common.collection.ActivityHelper;
import com.tencent.common.log.TLog;

/**
 * KPL 英雄战绩中的进度条，目前有动画效果，和纯进度的效果
 */
public class SmobaBattleProgressBar extends View {

    private Drawable progressDrawable; // 进度条的底部背景资源
    private Drawable fillDrawable; // 进度条的进度资源数据
    /**
     * When both this and progressDrawable are null, no background is drawn.
     */
    private Integer backgroundColor; // 进度条的底色
    /**
     * A percent of the width, expected to be 0 to 100; it is not clamped, so values above 100 ask
     * for a fill wider than the view.
     */
    private float progress = 50; // 进度百分比
    private int startColor = Color.parseColor("#C39054"); // 渐变开始颜色
    /**
     * Null means the fill is a solid startColor; a non-null value makes onDraw build a gradient.
     */
    private Integer endColor = null; // 渐变结束颜色
    private int width; // View 宽度数据
    private int height; // View 高度数据
    private Shader shader = null;
    private Paint paint = new Paint();
    private ProgressTicker ticker = null;

    public SmobaBattleProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public SmobaBattleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SmobaBattleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Any running ticker is dropped first, so a second call restarts the animation from zero
     * rather than running two tickers at once.
     */
    public void start(Activity activity, long duration) {
        stop(); // 先把之前的停掉
        ticker = new ProgressTicker(activity);
        ticker.start(duration);
    }

    // 如果想中断当前的动画，可以调用这个方法
    public void stop() {
        if (null != ticker) {
            // Removes pending posts of the ticker's own run. Clearing the field makes onDraw use
            // the unscaled progress, and the invalidate redraws the bar at that value.
            ticker.removeCallbacks(ticker);
            ticker = null;
            invalidate();
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * A null start or background keeps the current colour, while a null end switches the fill back
     * to a single solid colour.
     */
    public void setColors(Integer start, Integer end, Integer background) {
        if (start != null) {
            this.startColor = start;
        }
        this.endColor = end;
        shader = null;
        if (background != null) {
            this.backgroundColor = background;
        }
        invalidate();
    }

    private void initPaint() {
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The paint is shared between background and fill, so a gradient left over from the last
        // frame is cleared before the background colour is used.
        paint.setShader(null);
        // 先画成视图的背景
        if (progressDrawable != null) {
            progressDrawable.setBounds(0, 0, width, height);
            progressDrawable.draw(canvas);
        } else {
            if (backgroundColor != null) {
                paint.setColor(backgroundColor);
                canvas.drawRect(0, 0, width, height, paint);
            }
        }

        // 对进度数字内容进行处理
        float progress = this.progress;
        if (ticker != null) {
            // During the animation, the value drawn is the set progress times the elapsed fraction
            // of the duration.
            progress = ticker.scaleProgress(progress);
        }

        TLog.i("xxxx", "progress = " + progress);
        // With a progress of 50 and a width of 300 px, the fill is 150 px wide.
        int fillWidth = (int) (progress / 100.0 * width);
        if (fillDrawable != null) {
            // 进度条的资源初始化
            fillDrawable.setBounds(0, 0, fillWidth, height);
            fillDrawable.draw(canvas);
        } else {
            // 渐变色配置
            if (endColor != null) {
                // The gradient spans only the filled rectangle, diagonally, so its full colour
                // range fits the current fill width whatever the progress.
                shader = new LinearGradient(0, 0, fillWidth, height, startColor, endColor, Shader.TileMode.MIRROR);
                paint.setShader(shader);
            } else {
                paint.setColor(startColor);
            }
            canvas.drawRect(0, 0, fillWidth, height, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Cached for onDraw, which sizes the background and the fill from these values.
        this.width = getDefaultSize(this.getSuggestedMinimumWidth(), widthMeasureSpec);
        this.height = getDefaultSize(this.getSuggestedMinimumHeight(), heightMeasureSpec);
    }

    /**
     * Acts as both the Handler that posts and the Runnable that is posted, so the ticker reposts
     * itself, and stop() cancels it by passing itself to removeCallbacks.
     */
    private class ProgressTicker extends Handler implements Runnable {

        private Activity activity;
        private long startTime = 0;
        private long endTime = 0;

        public ProgressTicker(Activity activity) {
            // Bound to the main looper, so run, which invalidates the view, executes on the UI
            // thread.
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void run() {
            boolean isDone = System.currentTimeMillis() >= endTime;
            // A finished Activity ends the loop early, so no more redraws are posted for a view
            // that is going away.
            boolean isFinish = ActivityHelper.isActivityFinished(this.activity);
            if (isFinish || isDone) {
                // Calls the outer view's stop(), which removes this ticker and triggers a final
                // draw at full progress.
                stop();
            } else {
                invalidate();
                postDelayed(this, 50);
            }
        }

        public void start(long duration) {
            startTime = System.currentTimeMillis();
            endTime = startTime + duration;
            // The first tick runs as soon as the main thread handles it; after that, run reposts
            // itself every 50 ms.
            post(this);
        }

        public float scaleProgress(float originProgress) {
            // 计算当前进度占总共时间比例
            double ratio = (System.currentTimeMillis() - startTime) / ((endTime - startTime) * 1.0);
            if (ratio > 1) {
                ratio = 1;
            }
            return (float) (originProgress * ratio);
        }
    }
}
