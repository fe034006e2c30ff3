// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.MiPushClient): keeps the app id and
// the topics the app subscribes; there is no push server.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class MiPushClient {
    public static final Set<String> topics = new LinkedHashSet<>();
    public static volatile String appId;
    public static volatile boolean registered;

    public static void registerPush(Context context, String id, String key) {
        appId = id;
        registered = true;
    }

    public static void unregisterPush(Context context) {
        registered = false;
    }

    public static void subscribe(Context context, String topic, String category) {
        synchronized (topics) {
            topics.add(topic);
        }
    }

    public static void unsubscribe(Context context, String topic, String category) {
        synchronized (topics) {
            topics.remove(topic);
        }
    }
}
