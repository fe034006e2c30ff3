package com.tencent.base.notification;

/**
 * Receives the notifications of one type posted to NotificationCenter.
 */
public interface NotificationListener<T> {
    void onNotify(T notification);
}
