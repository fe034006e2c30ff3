package com.tencent.common.collection;

/**
 * The background pool: ThreadManager under the name some callers use.
 */
public class ThreadPool {
    public static ThreadManager getInstance() {
        return ThreadManager.getInstance();
    }
}
