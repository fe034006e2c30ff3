// Stand-in for the Magnifier performance monitor SDK (com.tencent.magnifiersdk): records the
// product id, user and plugin switches it is run with; monitors nothing.
package com.tencent.magnifiersdk;

import android.app.Application;

public class MagnifierSDK {
    private static volatile MagnifierSDK sInstance;
    public final int productId;
    public final String uin;
    public volatile int runningPlugins;

    private MagnifierSDK(int productId, String uin) {
        this.productId = productId;
        this.uin = uin;
    }

    public static synchronized MagnifierSDK getInstance(Application application, int productId, String uin) {
        if (sInstance == null) {
            sInstance = new MagnifierSDK(productId, uin);
        }
        return sInstance;
    }

    public void runSDK(int plugins) {
        runningPlugins = plugins;
    }
}
