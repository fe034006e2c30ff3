package com.tencent.gamehelper.utils;

import android.content.Context;

import com.tencent.gamehelper.webview.DownloadConfig;

/**
 * Where web pages send the user: a new web page screen, or back to sign-in.
 */
public class AppNavigator {

    /**
     * Opens the web page screen the parameters describe; nothing opens when they lack a context
     * or need a role that is not bound.
     */
    public static void openWebPage(DownloadConfig params) {
        LoginUtil.openWebView(params);
    }

    /**
     * The sign-in has expired: back to the welcome screen to sign in again. keepLoginType false
     * also forgets how the user signed in last time.
     */
    public static void backToLogin(Context context, boolean keepLoginType) {
        LoginUtil.handleLoginFailure(context, keepLoginType);
    }
}
