/*
 * Fires a callback only after a view is clicked a set number of times within a time window.
 * setMultiClickListener stores a ClickState under a view tag key and installs a click listener
 * that reads it back. The listener keeps a sliding window of the last clickTime click times and
 * calls back when the oldest and newest are close enough.
 */
package com.tencent.gamehelper.utils;

import android.view.View;

import com.tencent.gamehelper.codol.R;

/**
 * 连续点击达到指定次数后触发回调.
 */
public class ClickLimiter {
    /**
     * 为某个View设置当连续单击N次时才触发回调.
     *
     * @param view
     * @param clickTime      需要连点的次数
     * @param intervalMillis 连点的间隔时间，这个时间应该足够短才能起到效果
     * @param callback       连点后回调
     */
    public void setMultiClickListener(View view, int clickTime, long intervalMillis, Callback callback) {
        // Invalid arguments leave the view's current listener untouched.
        if (view == null || callback == null || intervalMillis < 1 || clickTime < 1) {
            return;
        }
        ClickState clickState = new ClickState();
        view.setTag(R.id.view_trapdoor_tag, clickState);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickState clickState = (ClickState)v.getTag(R.id.view_trapdoor_tag);
                long[] timestamps = clickState.timestamps;
                int size = timestamps.length;
                // 最近一次点击记录在最后
                System.arraycopy(timestamps, 1, timestamps, 0, size - 1);
                timestamps[size - 1] = System.currentTimeMillis();
                long intervalMillis = timestamps[size - 1] - timestamps[0];
                // Example: clickTime 3 and 500 ms fire when the third click lands within 500 ms of
                // the first. Zeros from a fresh or cleared window make the span huge, so a full
                // run of new clicks is needed.
                if (intervalMillis <= clickState.intervalMillis) {
                    if (clickState.callback != null) {
                        clickState.callback.callback();
                        // 清空时间戳
                        for (int i = 0; i < size; ++i) {
                            timestamps[i] = 0;
                        }
                    }
                }
            }
        });
        clickState.view = view;
        clickState.callback = callback;
        clickState.intervalMillis = intervalMillis;
        // The window length equals clickTime and starts all zero.
        clickState.timestamps = new long[clickTime];
    }

    private class ClickState {
        View view;
        long[] timestamps;
        long intervalMillis;
        Callback callback;
    }
}
