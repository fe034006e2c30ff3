/*
 * Adds the CPU usage text to a network-status bundle and passes it to the push listener. Then it
 * hands the bundle's frame rate and the current CPU reading to the CPU/FPS handler as a
 * FpsReportRunnable.
 */
package com.tencent.rtmp;

import android.os.Bundle;

final class NetStatusRunnable implements Runnable {

    final LivePusher publisher;
    final Bundle bundle;

    NetStatusRunnable(final LivePusher publisher, final Bundle bundle) {
        this.publisher = publisher;
        this.bundle = bundle;
        return;
    }

    @Override
    public final void run() {
        if (publisher.pushListener != null) {
            bundle.putString("CPU_USAGE", publisher.statsHelper.getCpuUsageInfo());
            publisher.pushListener.onNetStatus(bundle);
            // This is read after the listener call. Bundle.getInt gives 0 when VIDEO_FPS is
            // absent, and FpsReportRunnable does not count such a sample.
            final int fps = bundle.getInt("VIDEO_FPS");
            final float cpu = publisher.statsHelper.getCpuUsage();
            if (publisher.cpuFpsHandler != null) {
                publisher.cpuFpsHandler.post(new FpsReportRunnable(this, fps, cpu));
            }
        }
        return;
    }
}
