// Stand-in for the startup task SDK (com.tencent.startup): records that the app handed it the
// Application; runs no startup tasks of its own.
package com.tencent.startup;

import android.app.Application;

public class StartupInitializer {
    public static volatile Application application;

    public static void init(Application app) {
        application = app;
    }
}
