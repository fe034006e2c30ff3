package com.tencent.gamehelper.utils;

/**
 * The signed-in user's id, as ViewUtils gives it.
 */
public class UserUtil {
    public static String getUserId() {
        return ViewUtils.getCurrentUserId();
    }
}
