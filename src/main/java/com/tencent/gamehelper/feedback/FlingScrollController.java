/*
 * Turns touch events into vertical scroll offsets for a ScrollCallback. Finger moves are reported
 * straight from handleTouchEvent, while flings and smoothScrollBy drive a Scroller that a
 * self-reposting Handler message steps. A finished fling calls onFlingEnd, whose settle message
 * ends in onScrollStop. The no-argument Handler binds to the Looper of the thread that builds the
 * controller, so all of this runs there.
 */
package com.tencent.gamehelper.feedback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

public class FlingScrollController {
    /**
     * The handler re-sends whichever code it got, so when the scroller finishes it knows whether a
     * fling (onFlingEnd) or a settle run (onScrollFinished) just ended.
     */
    private final int flingMessage = 0;
    private final int settleMessage = 1;
    private GestureDetector gestureDetector;
    private Scroller scroller;
    private int scrollY;
    private float lastTouchY;
    private Context context;
    private ScrollCallback callback;
    private boolean scrolling;
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            scrollY = 0;
            // Velocity is negated so fling offsets keep the sign of a finger move: a downward
            // fling drives currY negative, and scrollY 0 minus currY -30 reports +30.
            scroller.fling(0, scrollY, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
            postMessage(flingMessage);
            return true;
        }
    };

    // 每条消息推进一次Scroller，把偏移回调出去，直到滚动结束
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            scroller.computeScrollOffset();
            int nowY = scroller.getCurrY();
            // For startScroll toward dy the reported offsets are negated: smoothScrollBy(100)
            // whose first step reaches Y 20 reports -20.
            int offsetY = scrollY - nowY;
            scrollY = nowY;
            if (offsetY != 0) {
                callback.onScrolled(offsetY);
            }

            if (Math.abs(nowY - scroller.getFinalY()) < 1) {
                scroller.forceFinished(true);
            }
            if (!scroller.isFinished()) {
                handler.sendEmptyMessage(msg.what);
            } else {
                if (msg.what == flingMessage) {
                    onFlingEnd();
                } else {
                    onScrollFinished();
                }
            }
        }
    };

    /**
     * 创建手势检测器和Scroller
     */
    public FlingScrollController(Context context, ScrollCallback callback) {
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);
        this.callback = callback;
        this.context = context;
    }

    /**
     * 按指定时间滑动指定距离，时间为0时使用400毫秒
     */
    public void smoothScrollBy(int dy, int duration) {
        scroller.forceFinished(true);
        scrollY = 0;
        scroller.startScroll(0, 0, 0, dy, duration == 0 ? 400 : duration);
        postMessage(flingMessage);
        onScrollStart();
    }

    public void stopScroll() {
        scroller.forceFinished(true);
    }

    /**
     * 处理列表滑动等事件
     */
    public boolean handleTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getY();
                // A new touch stops any fling or settle run and drops its queued step; scrolling
                // stays true until a later settle run ends.
                scroller.forceFinished(true);
                cancelMessages();
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is truncated and lastTouchY moves only when it is nonzero, so small
                // moves add up: 0.6 reports nothing, a further 0.6 reports 1.
                int dy = (int) (ev.getY() - lastTouchY);
                if (dy != 0) {
                    onScrollStart();
                    callback.onScrolled(dy);
                    lastTouchY = ev.getY();
                }
                break;
        }
        boolean handled = gestureDetector.onTouchEvent(ev);
        if (!handled) {
            // An up event the detector does not handle, as when no fling started, goes to the
            // settle path directly.
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                onFlingEnd();
            }
        }
        return true;
    }

    private void postMessage(int msg) {
        cancelMessages();
        handler.sendEmptyMessage(msg);
    }

    private void cancelMessages() {
        handler.removeMessages(flingMessage);
        handler.removeMessages(settleMessage);
    }

    private void onFlingEnd() {
        // The callback runs first, so if it calls smoothScrollBy synchronously, postMessage drops
        // that fling message and the settle message drives the new scroll, ending in
        // onScrollFinished rather than another onFlingEnd.
        callback.onFlingEnd();
        postMessage(settleMessage);
    }

    private void onScrollStart() {
        if (!scrolling) {
            scrolling = true;
            callback.onScrollStart();
        }
    }

    void onScrollFinished() {
        if (scrolling) {
            callback.onScrollStop();
            scrolling = false;
        }
    }

    public interface ScrollCallback {
        void onScrolled(int dy);

        void onFlingEnd();

        void onScrollStart();

        void onScrollStop();
    }
}
