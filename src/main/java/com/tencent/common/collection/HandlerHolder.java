package com.tencent.common.collection;

import android.os.Handler;

/**
 * The one shared main-thread handler, as MainThreadHandler holds it.
 */
public class HandlerHolder {
    public static Handler getHandler() {
        return MainThreadHandler.getHandler();
    }
}
