/*
 * Folds one frame-rate and CPU sample, taken by NetStatusRunnable, into running sums and a sample
 * count kept on the publisher.
 */
package com.tencent.rtmp;

/**
 * @see NetStatusRunnable#run()
 */
final class FpsReportRunnable implements Runnable {

    final NetStatusRunnable runnable;
    final int fps;
    final float cpu;

    FpsReportRunnable(final NetStatusRunnable runnable, final int fps, final float cpu) {
        this.runnable = runnable;
        this.fps = fps;
        this.cpu = cpu;
        return;
    }

    @Override
    public final void run() {
        // Only samples with a nonzero frame rate and a CPU reading not below 1.0 are added. For
        // example, fps 15 with cpu 0.5 is only logged, while fps 15 with cpu 20 adds 20 to cpuSum,
        // 15 to fpsSum and 1 to sampleCount.
        if (this.fps != 0 && !(cpu < 1.0f)) {
            this.runnable.publisher.cpuSum += cpu;
            this.runnable.publisher.fpsSum += this.fps;
            ++this.runnable.publisher.sampleCount;
            TXLog.e("TXLivePublisher", "@HWWhite@ set mHWWhiteCpuFpsCount:" + this.runnable.publisher.sampleCount + ", mHWWhiteCPU:" + this.runnable.publisher.cpuSum + " mHWWhiteFPS:" + this.runnable.publisher.fpsSum);
        } else {
            TXLog.e("TXLivePublisher", "@HWWhite@ fps:" + this.fps + " cpu:" + cpu);
        }
    }

}
