package com.tencent.common.util;

/**
 * Same main-thread runner as com.tencent.common.collection.MainThreadHandler.
 */
public class MainThreadHandler {
    public static com.tencent.common.collection.MainThreadHandler getInstance() {
        return com.tencent.common.collection.MainThreadHandler.getInstance();
    }
}
