/*
 * Stand-in for DanmakuFlameMaster (bilibili danmaku library, not served): the members the app
 * calls, working simply.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Shows danmakus over a video: a play clock that starts, pauses and resumes; each danmaku is drawn
 * while the clock is inside its show time, scrolling right to left (or fixed at top or bottom) on
 * its own line.
 */
public class DanmakuView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer timer = new DanmakuTimer();
    private DrawHandler.Callback callback;
    private DanmakuContext context;
    private IDanmakus danmakus = new Danmakus();
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private long startedAt;
    private long pausedTime;
    private boolean drawingCache;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /** Loads the parser's danmakus; the callback hears prepared() on the main thread. */
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        context = config;
        IDanmakus parsed = parser != null ? parser.getDanmakus() : null;
        danmakus = parsed != null ? parsed : new Danmakus();
        prepared = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (prepared && callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    public void enableDanmakuDrawingCache(boolean enable) {
        drawingCache = enable;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPaused() {
        return paused;
    }

    public void start() {
        started = true;
        paused = false;
        startedAt = SystemClock.uptimeMillis();
        pausedTime = 0;
        invalidate();
    }

    public void pause() {
        if (started && !paused) {
            pausedTime = getCurrentTime();
            paused = true;
        }
    }

    public void resume() {
        if (started && paused) {
            startedAt = SystemClock.uptimeMillis() - pausedTime;
            paused = false;
            invalidate();
        }
    }

    public void release() {
        prepared = false;
        started = false;
        paused = false;
        danmakus = new Danmakus();
        handler.removeCallbacksAndMessages(null);
    }

    /** The play clock in milliseconds: 0 before start, frozen while paused. */
    public long getCurrentTime() {
        if (!started) {
            return 0;
        }
        return paused ? pausedTime : SystemClock.uptimeMillis() - startedAt;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        if (danmaku == null) {
            return;
        }
        if (context != null && context.cacheStuffer != null) {
            context.cacheStuffer.prepare(danmaku, false);
        }
        danmakus.addItem(danmaku);
        invalidate();
    }

    public void invalidateDanmaku(BaseDanmaku danmaku, boolean remeasure) {
        postInvalidate();
    }

    /** The danmakus showing now. */
    public List<BaseDanmaku> getCurrentVisibleDanmakus() {
        long now = getCurrentTime();
        List<BaseDanmaku> shown = new java.util.ArrayList<>();
        for (BaseDanmaku danmaku : danmakus.items()) {
            if (danmaku.isShownAt(now)) {
                shown.add(danmaku);
            }
        }
        return shown;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!prepared || !started) {
            return;
        }
        long now = getCurrentTime();
        timer.update(now);
        if (callback != null) {
            callback.updateTimer(timer);
        }
        float scale = context != null ? context.scaleTextSize : 1f;
        float speed = context != null ? context.scrollSpeedFactor : 1f;
        int line = 0;
        for (BaseDanmaku danmaku : getCurrentVisibleDanmakus()) {
            if (danmaku.text == null) {
                continue;
            }
            paint.setTextSize(danmaku.textSize * scale);
            paint.setColor(danmaku.textColor);
            String text = danmaku.text.toString();
            float textWidth = paint.measureText(text);
            float lineHeight = paint.getTextSize() + danmaku.padding * 2;
            float x;
            float y;
            if (danmaku.getType() == BaseDanmaku.TYPE_FIX_TOP || danmaku.getType() == BaseDanmaku.TYPE_FIX_BOTTOM) {
                x = (getWidth() - textWidth) / 2;
                y = danmaku.getType() == BaseDanmaku.TYPE_FIX_TOP ? lineHeight : getHeight() - danmaku.padding;
            } else {
                float progress = Math.min(1f, (now - danmaku.getTime()) * speed / danmaku.duration);
                x = getWidth() - progress * (getWidth() + textWidth);
                y = lineHeight * (++line);
            }
            canvas.drawText(text, x, y, paint);
            if (callback != null) {
                callback.danmakuShown(danmaku);
            }
        }
        if (callback != null) {
            callback.drawingFinished();
        }
        if (!paused) {
            postInvalidateDelayed(16);
        }
    }
}
