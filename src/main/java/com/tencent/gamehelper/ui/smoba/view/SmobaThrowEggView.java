/*
 * Shows eggs thrown from the lower-left corner toward random points in the upper part of the view,
 * and removes them when they are done. throwEgg creates and starts a FlyingEgg, then invalidates.
 * Every onDraw paints all splashes and eggs, then posts a cleanup 5 ms later that drops finished
 * eggs, tells the listener and invalidates again. That draw-then-cleanup cycle drives the
 * animation, and it stops once the list is empty.
 */
package com.tencent.gamehelper.ui.smoba.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;

/**
 * KPL 扔鸡蛋动画视图
 */
public class SmobaThrowEggView extends View {

    private static Random random = new Random(System.currentTimeMillis());
    private LinkedList<FlyingEgg> eggs = new LinkedList<>();
    private Handler handler = new Handler(Looper.getMainLooper());
    private EggListener listener;
    private int viewWidth = 0;
    private int viewHeight = 0;

    public interface EggListener {
        void onEggFinished(FlyingEgg egg);
    }

    public SmobaThrowEggView(Context context) {
        super(context);
        init(context);
    }

    public SmobaThrowEggView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SmobaThrowEggView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
    }

    public void setListener(EggListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            setViewSize(w, h);
        }
    }

    private void setViewSize(int w, int h) {
        this.viewWidth = w;
        this.viewHeight = h;
    }

    public void throwEgg() {
        // Until onSizeChanged has reported a real size there is nowhere to aim, so the throw is
        // ignored.
        if (this.viewWidth < 1 || this.viewHeight < 1) {
            return;
        }
        // Targets lie in the top 55% of the height and the right 80% of the width; for a 1000 by
        // 600 view and a random value of 50, y is 165 and x is 600.
        float y = this.viewHeight * 0.55f * (random.nextInt(100) / 100.0f);
        float x = this.viewWidth * 0.2f + this.viewWidth * 0.8f * (random.nextInt(100) / 100.0f);

        // The start point is 10 dp in from the left edge and 10 dp up from the bottom.
        FlyingEgg egg = new FlyingEgg(getContext(),
                new PointF(DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 10), this.viewHeight - DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 10)),
                new PointF(x, y));
        eggs.add(egg);
        egg.start();

        onEggAdded(egg);
        invalidate();
    }

    private void onEggAdded(FlyingEgg newEgg) {
    }

    private void notifyEggFinished(FlyingEgg egg) {
        if (listener != null) {
            listener.onEggFinished(egg);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A snapshot, because cleanupRunnable replaces the list between frames.
        ArrayList<FlyingEgg> eggsCopy = new ArrayList<>(eggs);
        if (!eggsCopy.isEmpty()) {
            for (FlyingEgg egg : eggsCopy) {
                egg.drawSplash(canvas);
            }
            // Splashes are drawn first, in a separate pass, so flying eggs appear over every
            // splash.
            for (FlyingEgg egg : eggsCopy) {
                egg.drawEgg(canvas);
            }
            // Posted on the main-thread handler, so the cleanup and the listener callback run on
            // the UI thread.
            handler.postDelayed(cleanupRunnable, 5);
        }
    }

    private Runnable cleanupRunnable = new Runnable() {
        @Override
        public void run() {
            LinkedList<FlyingEgg> newEggs = new LinkedList<>(eggs);
            // Iterates the old list while removing from the copy, which avoids a
            // ConcurrentModificationException; remove matches by identity, since FlyingEgg does
            // not override equals.
            for (FlyingEgg egg : eggs) {
                if (egg.isFinished()) {
                    newEggs.remove(egg);
                    notifyEggFinished(egg);
                }
            }
            eggs = newEggs;
            invalidate();
        }
    };
}
