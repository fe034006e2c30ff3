package com.tencent.rtmp;

import android.os.Bundle;

final class NetStatusRunnable implements Runnable {

    final LivePusher __publisher;
    final Bundle __bundle;

    NetStatusRunnable(final LivePusher publisher, final Bundle bundle) {
        __publisher = publisher;
        __bundle = bundle;
        return;
    }

    @Override
    public final void run() {
        // With no listener, neither the CPU entry nor the FPS sample is recorded.
        if (__publisher.pushListener != null) {
            // Added before the listener sees the bundle.
            __bundle.putString("CPU_USAGE", __publisher.statsHelper.getCpuUsageInfo());
            __publisher.pushListener.onNetStatus(__bundle);
            final int fps = __bundle.getInt("VIDEO_FPS");
            final float cpu = __publisher.statsHelper.getCpuUsage();
            if (__publisher.cpuFpsHandler != null) {
                // The sample is accumulated on cpuFpsHandler's thread, not this one.
                __publisher.cpuFpsHandler.post(new FpsReportRunnable(this, fps, cpu));
            }
        }
        return;
    }
}
