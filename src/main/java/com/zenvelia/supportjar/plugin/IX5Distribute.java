package com.zenvelia.supportjar.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenvelia.supportjar.proxy.X5PluginActivity;
import com.tencent.android.tpush.XGPushTextMessage;

//对外接口，游戏通过此接口获取用到的某些能力
public interface IX5Distribute {

    /**
     * 初始化助手
     */
    public int init(Context activity);

    /**
     * Android 原生 启动
     *
     * @param from 启动代理的PX5GameActivity
     * @param intent 跳转到游戏共享的intent
     */
    public void openX5GameActivity(Activity from , Intent intent);

    /**
     * 代理的activity
     */
    public X5PluginActivity getActivity();

    /**
     * 赋值给Xinge
     */
    public void onX5XGTextMessage(Context context, XGPushTextMessage message);
}
