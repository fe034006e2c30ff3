// Stand-in for the XG push SDK's settings (com.tencent.android.tpush.XGPushConfig): keeps the
// install channel.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    public static volatile String installChannel;

    public static void setInstallChannel(Context context, String channel) {
        installChannel = channel;
    }
}
