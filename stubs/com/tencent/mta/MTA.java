// Stand-in for the MTA HTTP DNS statistics entry (com.tencent.mta.MTA): keeps the settings it is
// given; sends nothing.
package com.tencent.mta;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MTA {
    private static volatile MTA sInstance;
    public final Map<String, String> config = new HashMap<>();

    public static synchronized MTA getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MTA();
        }
        return sInstance;
    }

    public void setConfig(Map<String, String> values) {
        if (values != null) {
            synchronized (config) {
                config.putAll(values);
            }
        }
    }
}
