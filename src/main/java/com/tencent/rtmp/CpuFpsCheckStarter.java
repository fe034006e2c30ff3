/*
 * Restarts the CPU and frame-rate check on a LivePusher. It drops any existing handler and thread,
 * clears the counters, sampler and listeners, then starts a new thread and handler and sends that
 * handler message 1.
 */
package com.tencent.rtmp;

import android.os.HandlerThread;

final class CpuFpsCheckStarter implements Runnable {
    final LivePusher owner;

    CpuFpsCheckStarter(LivePusher livePusher) {
        this.owner = livePusher;
    }

    @Override
    public final void run() {
        if (this.owner.cpuFpsHandler != null) {
            this.owner.cpuFpsHandler.removeCallbacksAndMessages(null);
            this.owner.cpuFpsHandler = null;
        }
        if (this.owner.cpuFpsThread != null) {
            this.owner.cpuFpsThread.quit();
            this.owner.cpuFpsThread = null;
        }
        LivePusher.resetCpuFpsCounters(this.owner);
        LivePusher.resetCpuSampler(this.owner);
        LivePusher.clearCpuFpsListeners(this.owner);
        this.owner.cpuFpsThread = new HandlerThread("SWEncCheckCpuFps");
        // The thread is started before getLooper is called, because getLooper returns null for a
        // thread that is not yet running.
        this.owner.cpuFpsThread.start();
        this.owner.cpuFpsHandler = this.owner.new PushHandler(this.owner.cpuFpsThread.getLooper());
        this.owner.cpuFpsHandler.sendEmptyMessage(1);
    }
}
