// Stand-in for the XG push SDK's manager (com.tencent.android.tpush.XGPushManager): keeps the
// registered account and the tags the app sets; there is no push server, so register answers at
// once with a token made on the device and no message ever arrives from outside (a test can hand
// one to XGPushBaseReceiver).
package com.tencent.android.tpush;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class XGPushManager {
    public static final Set<String> tags = new LinkedHashSet<>();
    public static volatile String account;
    public static volatile boolean registered;

    public static void registerPush(Context context, String acc, XGIOperateCallback callback) {
        account = acc;
        registered = true;
        if (callback != null) {
            callback.onSuccess("local-" + acc, 0);
        }
    }

    public static void unregisterPush(Context context, XGIOperateCallback callback) {
        registered = false;
        account = null;
        if (callback != null) {
            callback.onSuccess(null, 0);
        }
    }

    public static void setTag(Context context, String tag) {
        synchronized (tags) {
            tags.add(tag);
        }
    }

    public static void deleteTag(Context context, String tag) {
        synchronized (tags) {
            tags.remove(tag);
        }
    }
}
