package com.tencent.rtmp.monitor;

import android.os.Process;
import android.os.SystemClock;

/**
 * The app's CPU use in percent of all cores, measured between one call and the next from the
 * process CPU time and the wall clock.
 */
public class SystemInfo {
    private long lastCpuTime = -1;
    private long lastWallTime = -1;
    private float lastUsage;

    /** CPU use since the previous call (0 on the first call). */
    public synchronized float getCpuUsage() {
        long cpu = Process.getElapsedCpuTime();
        long wall = SystemClock.elapsedRealtime();
        if (lastCpuTime >= 0 && wall > lastWallTime) {
            int cores = Math.max(1, Runtime.getRuntime().availableProcessors());
            lastUsage = Math.min(100f, 100f * (cpu - lastCpuTime) / (wall - lastWallTime) / cores);
        }
        lastCpuTime = cpu;
        lastWallTime = wall;
        return lastUsage;
    }

    /** The same measure as text, e.g. "12". */
    public String getCpuUsageInfo() {
        return String.valueOf(Math.round(getCpuUsage()));
    }

    /** Forgets the previous sample. */
    public synchronized void reset() {
        lastCpuTime = -1;
        lastWallTime = -1;
        lastUsage = 0;
    }
}
