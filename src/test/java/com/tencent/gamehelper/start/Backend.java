package com.tencent.gamehelper.start;

import android.content.Context;

/**
 * Starts the backend stand-in server (stubs/) on 127.0.0.1 and points the app's own host
 * setting at it; used by the start and by tests that send requests.
 */
public final class Backend {
    private Backend() {}

    public static void start(Context context) {
        System.out.println("=== backend stand-in: not written yet (net part)");
    }

    public static void stop() {
    }
}
