/*
 * Stops the CPU and frame-rate check. It clears the LivePusher's counters, sampler and listeners,
 * then drops the check handler's queued messages and quits its thread, nulling both fields that
 * CpuFpsCheckStarter also resets.
 */
package com.tencent.rtmp;

final class CpuFpsCheckStopper implements Runnable {
    final LivePusher owner;

    CpuFpsCheckStopper(LivePusher livePusher) {
        this.owner = livePusher;
    }

    @Override
    public final void run() {
        LivePusher.resetCpuFpsCounters(this.owner);
        LivePusher.resetCpuSampler(this.owner);
        LivePusher.clearCpuFpsListeners(this.owner);
        if (this.owner.cpuFpsHandler != null) {
            this.owner.cpuFpsHandler.removeCallbacksAndMessages(null);
            this.owner.cpuFpsHandler = null;
        }
        if (this.owner.cpuFpsThread != null) {
            this.owner.cpuFpsThread.quit();
            this.owner.cpuFpsThread = null;
        }
    }
}
