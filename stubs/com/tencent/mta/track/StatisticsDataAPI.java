// Stand-in for the MTA visual tracking SDK (com.tencent.mta.track.StatisticsDataAPI): records the
// debug mode it is started in; tracks nothing.
package com.tencent.mta.track;

import android.content.Context;

public class StatisticsDataAPI {
    private static volatile StatisticsDataAPI sInstance;
    public final DebugMode debugMode;

    private StatisticsDataAPI(DebugMode mode) {
        debugMode = mode;
    }

    public static synchronized StatisticsDataAPI instance(Context context, DebugMode mode) {
        if (sInstance == null) {
            sInstance = new StatisticsDataAPI(mode);
        }
        return sInstance;
    }
}
