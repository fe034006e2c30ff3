package com.tencent.game.pluginmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.ShieldManager;
import com.tencent.game.pluginmanager.event.GameEventHandlerV21;
import com.tencent.game.pluginmanager.notification.NotificationMonitorService;
import com.tencent.game.pluginmanager.screenshot.ScreenshotManager;
import com.tencent.gamehelper.global.PushManager;

/**
 * Broadcast Receiver to receive broadcasts from helper app components
 */
public class IPCReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String cmd = intent.getStringExtra("cmd");
        TLog.i("IPCReceiver", "action:" + action + ", cmd:" + cmd);
        if (!TextUtils.isEmpty(action) && "com.tencent.gamehelper.smoba.config_changed".equals(action)) {
            if ("cap_game_event".equals(cmd)) {
                GameEventHandlerV21.refreshConfig();
            } else if ("shield_phone".equals(cmd) || "shield_sms".equals(cmd)) {
                ShieldManager.getInstance().onShieldSwitchChanged();
            } else if ("shield_notification".equals(cmd)) {
                //处理屏蔽通知权限的事件
                NotificationMonitorService.loadShieldSetting();
            } else if ("cap_req".equals(cmd)) {
                ScreenshotManager.getInstance().requestCapturePermission();
            }
        }
    }

    /**
     * Method used to send cap screen notification request
     *
     * @param context - Context instance required to send broadcast
     */
    public static void sendCaptureRequest(Context context) {
        Intent intent = new Intent(context, IPCReceiver.class);
        intent.setAction("com.tencent.gamehelper.smoba.config_changed");
        intent.setPackage(context.getPackageName());
        intent.putExtra("cmd", "cap_req");
        context.sendBroadcast(intent);
    }

    public static void sendRefreshConfigCmd(String cmd) {
        Intent i = new Intent("com.tencent.gamehelper.smoba.config_changed");
        i.setPackage(PushManager.getInstance().getContext().getPackageName());
        i.putExtra("cmd", cmd);
        TLog.i("IPCReceiver", "send refresh config cmd");
        PushManager.getInstance().getContext().sendBroadcast(i);
    }
}
