package com.tencent.gamehelper;

import android.app.Application;
import android.os.StrictMode;

import com.tencent.common.log.Level;
import com.tencent.common.log.TLog;

/**
 * Debug-build aids: every log level printed, and disk or network work on the main thread
 * reported in the log.
 */
public class DebugTools {

    public static void init(Application application) {
        TLog.setLevel(Level.ALL);
        TLog.enableDebug(true);
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads()
                .detectDiskWrites().detectNetwork().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedClosableObjects()
                .penaltyLog().build());
    }
}
