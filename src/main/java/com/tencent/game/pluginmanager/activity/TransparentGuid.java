package com.tencent.game.pluginmanager.activity;

import android.content.Context;
import android.content.Intent;

/**
 * The guide over the app's details settings. type 0: the floating window permission; any other:
 * the app's permissions in general.
 */
public class TransparentGuid extends GuideActivity {

    public static void show(Context context, int type) {
        Intent intent = new Intent(context, TransparentGuid.class);
        intent.putExtra(EXTRA_TIP, type == 0 ? "点击“权限”，打开“显示悬浮窗”" : "点击“权限”，允许所需权限");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
