// Stand-in for the player's MTA statistics SDK (com.tencent.omg.stat.StatServiceImpl): keeps the
// reported events in memory (newest 1000); sends nothing.
package com.tencent.omg.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class StatServiceImpl {
    public static final List<String[]> events = new ArrayList<>();

    public static void trackCustomKVEvent(Context context, String eventId, Properties props, StatSpecifyReportedInfo info) {
        synchronized (events) {
            events.add(new String[]{eventId, props == null ? "" : props.toString()});
            if (events.size() > 1000) {
                events.remove(0);
            }
        }
    }
}
