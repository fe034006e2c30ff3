/*
 * Drives a repeating coin rain. showCoins creates three coins and plays them with a new
 * CoinFlyAnimator. It then schedules itself again on a main-looper Handler after a third of the
 * batch's average duration, so batches overlap. The loop runs until stop removes the pending
 * callback.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * 钻石雨飞屏播放控制器
 */

public class CoinRainController {

    private RelativeLayout container;
    private Context context;
    private CoinFactory coinFactory;

    private Handler handler;

    public CoinRainController(Context context, RelativeLayout container) {
        // Main looper, so every looped showCoins runs on the UI thread, where the container can be
        // changed.
        handler = new Handler(Looper.getMainLooper());

        this.context = context;
        this.container = container;

        coinFactory = new CoinFactory(context);
    }

    public void showCoins() {
        List<CoinItem> batch = coinFactory.createBatch(3);
        long duration = calcDuration(batch);
        CoinFlyAnimator animator = new CoinFlyAnimator(context, container);
        animator.playAnimations(batch);
        if (duration > 0) {
            // A zero delay ends the loop here instead of reposting straight away.
            handler.postDelayed(loopRunnable, duration);
        }
    }

    private long calcDuration(List<CoinItem> items) {
        float count = 0;
        for (CoinItem item : items) {
            count += item.duration;
        }
        float avgDuration = items.size() > 0 ? count * 1.0f / items.size() : 0.0f;
        // The cast binds before the division, so the float average is truncated and then
        // integer-divided; durations 5000, 4000 and 6000 ms give 5000 / 3 = 1666 ms.
        return (long) avgDuration / 3;
    }

    private Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears any other pending copies of this runnable so only one next batch gets
            // scheduled.
            handler.removeCallbacks(this);
            showCoins();
        }
    };

    public void stop() {
        // Only future batches stop; coins already falling finish their animations and remove
        // themselves.
        handler.removeCallbacks(loopRunnable);
    }
}
