// Stand-in for Bugly's upgrade and hot-patch module (com.tencent.bugly.beta.Beta): remembers the
// application-like it was given, for TinkerManager; applies no patch.
package com.tencent.bugly.beta;

import com.tencent.bugly.beta.tinker.TinkerManager;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

public class Beta {
    public static void installTinker(DefaultApplicationLike applicationLike) {
        TinkerManager.applicationLike = applicationLike;
    }
}
