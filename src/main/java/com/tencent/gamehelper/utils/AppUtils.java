package com.tencent.gamehelper.utils;

/**
 * App checks under the name some callers use; the work is ViewUtils'.
 */
public class AppUtils {
    public static boolean isAppInstalled(String packageName) {
        return ViewUtils.isPackageInstalled(packageName);
    }

    public static String getUserId() {
        return ViewUtils.getCurrentUserId();
    }
}
