package com.tencent.rtmp;

/**
 * @see NetStatusRunnable#run()
 */
final class FpsReportRunnable implements Runnable {

    final NetStatusRunnable __runnable;
    final int __fps;
    final float __cpu;

    FpsReportRunnable(final NetStatusRunnable runnable, final int fps, final float cpu) {
        __runnable = runnable;
        __fps = fps;
        __cpu = cpu;
        return;
    }

    @Override
    public final void run() {
        // Samples with zero FPS or CPU below 1.0 are logged but not added, so the sums and
        // sampleCount cover only usable samples; e.g. fps 15 with cpu 30.0 adds one.
        if (this.__fps != 0 && !(__cpu < 1.0f)) {
            this.__runnable.__publisher.cpuSum += __cpu;
            this.__runnable.__publisher.fpsSum += this.__fps;
            ++this.__runnable.__publisher.sampleCount;
            TXLog.e("TXLivePublisher", "@HWWhite@ set mHWWhiteCpuFpsCount:" + this.__runnable.__publisher.sampleCount + ", mHWWhiteCPU:" + this.__runnable.__publisher.cpuSum + " mHWWhiteFPS:" + this.__runnable.__publisher.fpsSum);
        } else {
            TXLog.e("TXLivePublisher", "@HWWhite@ fps:" + this.__fps + " cpu:" + __cpu);
        }
    }

}
