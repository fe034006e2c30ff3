// Stand-in for the Bugly SDK entry (com.tencent.bugly.Bugly): records the app id, debug flag and
// strategy it was started with; starts nothing.
package com.tencent.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class Bugly {
    public static volatile String appId;
    public static volatile boolean debug;
    public static volatile CrashReport.UserStrategy strategy;

    public static void init(Context context, String id, boolean isDebug, CrashReport.UserStrategy userStrategy) {
        appId = id;
        debug = isDebug;
        strategy = userStrategy;
    }
}
