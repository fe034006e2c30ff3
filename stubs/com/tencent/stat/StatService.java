// Stand-in for the MTA statistics SDK's event reporting (com.tencent.stat.StatService): keeps
// the events the app reports in memory (newest 1000); sends nothing.
package com.tencent.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class StatService {
    public static final List<String[]> events = new ArrayList<>();

    static void record(String kind, String eventId, Properties props) {
        synchronized (events) {
            events.add(new String[]{kind, eventId, props == null ? "" : props.toString()});
            if (events.size() > 1000) {
                events.remove(0);
            }
        }
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties props) {
        record("kv", eventId, props);
    }

    public static void trackCustomBeginKVEvent(Context context, String eventId, Properties props) {
        record("begin", eventId, props);
    }

    public static void trackCustomEndKVEvent(Context context, String eventId, Properties props) {
        record("end", eventId, props);
    }
}
