// Stand-in for the XG push SDK's keep-alive module (com.tencent.android.tpush.XGPro): records the
// switch only.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPro {
    public static volatile boolean enabled;

    public static void enableXGPro(Context context, boolean enable) {
        enabled = enable;
    }
}
