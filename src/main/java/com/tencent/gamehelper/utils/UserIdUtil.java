package com.tencent.gamehelper.utils;

/**
 * The signed-in user's id, as ViewUtils gives it.
 */
public class UserIdUtil {
    public static String getUserId() {
        return ViewUtils.getCurrentUserId();
    }
}
