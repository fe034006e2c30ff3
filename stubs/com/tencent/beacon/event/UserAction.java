// Stand-in for the beacon reporting SDK (com.tencent.beacon.event.UserAction): keeps the channel,
// log switches and the user actions the app reports in memory (newest 1000); sends nothing. Init
// finishes at once and tells the listener so; the device id (QIMEI) is the Android id.
package com.tencent.beacon.event;

import android.content.Context;
import android.provider.Settings;

import com.tencent.beacon.upload.InitHandleListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserAction {
    public static final List<Object[]> actions = new ArrayList<>();
    public static volatile String channelId;
    public static volatile boolean logAble;
    private static volatile String qimei = "";

    public static void setLogAble(boolean log, boolean detail) {
        logAble = log;
    }

    public static void setChannelID(String channel) {
        channelId = channel;
    }

    public static void initUserAction(Context context, boolean isMainProcess, long delay, InitHandleListener listener) {
        if (context != null) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            qimei = id == null ? "" : id;
        }
        if (listener != null) {
            listener.onInitEnd();
        }
    }

    public static String getQIMEI() {
        return qimei;
    }

    public static boolean onUserAction(String event, boolean success, long elapse, long size, Map<String, String> params, boolean realTime) {
        synchronized (actions) {
            actions.add(new Object[]{event, success, elapse, size, params == null ? null : new HashMap<>(params)});
            if (actions.size() > 1000) {
                actions.remove(0);
            }
        }
        return true;
    }
}
