package com.tencent.gamehelper.global;

/**
 * The app-wide settings: GlobalPreferences under the name some callers use.
 */
public class ConfigStore {
    public static GlobalPreferences getInstance() {
        return GlobalPreferences.getInstance();
    }
}
