package com.tencent.game.pluginmanager.activity;

import android.content.Context;
import android.content.Intent;

import com.tencent.game.pluginmanager.accessibility.AccessibilityConfig;

/**
 * The guide over the notification access settings.
 */
public class PopGuid extends GuideActivity {

    public static void show(Context context) {
        Intent intent = new Intent(context, PopGuid.class);
        intent.putExtra(EXTRA_TIP, "找到“" + AccessibilityConfig.appName + "”，打开开关以允许读取通知");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
