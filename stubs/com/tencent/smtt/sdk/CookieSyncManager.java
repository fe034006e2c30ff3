/*
 * Stand-in for the Tencent X5 web view SDK (TBS, not served): hands on to android.webkit; the
 * members the app calls only.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

/** Writes the cookies out: android.webkit.CookieManager.flush(). */
public class CookieSyncManager {
    private static CookieSyncManager instance;

    private CookieSyncManager() {
    }

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (instance == null) {
            instance = new CookieSyncManager();
        }
        return instance;
    }

    /** @throws IllegalStateException before createInstance, as the SDK does */
    public static synchronized CookieSyncManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CookieSyncManager::createInstance() needs to be called before CookieSyncManager::getInstance()");
        }
        return instance;
    }

    public void sync() {
        android.webkit.CookieManager.getInstance().flush();
    }
}
