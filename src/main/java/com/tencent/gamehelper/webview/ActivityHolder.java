/*
 * Holds one Activity reference in a public field that other code reads and sets.
 */
package com.tencent.gamehelper.webview;

import android.app.Activity;

/**
 *@用途:activity引用的缓存
 */
public class ActivityHolder{
    public Activity activity;
}
