// Stand-in for the MTA statistics SDK (com.tencent.stat.StatServiceImpl): events reported under
// a given app key go to StatService's record; nothing is sent.
package com.tencent.stat;

import android.content.Context;

import java.util.Properties;

public class StatServiceImpl {
    public static void trackCustomKVEvent(Context context, String eventId, Properties props, StatSpecifyReportedInfo info) {
        StatService.record("kv:" + (info == null ? "" : info.getAppKey()), eventId, props);
    }
}
