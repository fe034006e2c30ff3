package com.tencent.gamehelper.performance.leakreport;

import android.app.Application;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

/**
 * Installs the memory leak watcher (LeakCanary) once for the app.
 */
public class LeakReportManager {
    private static volatile LeakReportManager sInstance;
    private RefWatcher refWatcher;

    public static LeakReportManager getInstance() {
        if (sInstance == null) {
            synchronized (LeakReportManager.class) {
                if (sInstance == null) {
                    sInstance = new LeakReportManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the watcher; a second call gives the one installed first.
     */
    public synchronized RefWatcher install(Application application) {
        if (refWatcher == null) {
            refWatcher = LeakCanary.install(application);
        }
        return refWatcher;
    }
}
