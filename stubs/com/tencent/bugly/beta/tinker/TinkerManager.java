// Stand-in for Bugly's Tinker manager (com.tencent.bugly.beta.tinker.TinkerManager): hands back
// the Application of the application-like that Beta.installTinker got.
package com.tencent.bugly.beta.tinker;

import android.app.Application;

import com.tencent.tinker.loader.app.DefaultApplicationLike;

public class TinkerManager {
    public static volatile DefaultApplicationLike applicationLike;

    public static Application getApplication() {
        return applicationLike == null ? null : applicationLike.getApplication();
    }
}
