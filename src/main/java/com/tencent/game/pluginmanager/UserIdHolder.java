/*
 * Gives the current user id, read fresh from GlobalPreferences on each call with no caching.
 */
package com.tencent.game.pluginmanager;

import android.text.TextUtils;

import com.tencent.gamehelper.global.GlobalPreferences;

/**
 * 提供当前用户id, 未取到时使用默认值
 * 
 */
public class UserIdHolder {

    private static UserIdHolder sInstance;

    private UserIdHolder() {

    }

    public static synchronized UserIdHolder getInstance() {
        if (sInstance == null) {
            sInstance = new UserIdHolder();
        }
        return sInstance;
    }
    
    public String getUserId() {
        String userId = GlobalPreferences.getInstance().getString("user_id");
        if (TextUtils.isEmpty(userId)) {
            // A null or empty stored "user_id" becomes the fixed id "10000", so callers never get
            // an empty string.
            userId = "10000";
        }
        return userId;
    }
}
