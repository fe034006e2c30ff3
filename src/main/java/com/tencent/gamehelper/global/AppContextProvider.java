package com.tencent.gamehelper.global;

/**
 * The app context holder: PushManager under the name some callers use.
 */
public class AppContextProvider {
    public static PushManager getInstance() {
        return PushManager.getInstance();
    }
}
