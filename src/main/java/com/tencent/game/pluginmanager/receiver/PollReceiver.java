package com.tencent.game.pluginmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.ShieldManager;

/**
 * 收到轮询广播后，向游戏查询游戏状态
 */
public class PollReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        try {
            String action = intent.getAction();

            if (!"com.tencent.gamehelper.smoba.poll_action".equals(action)) {
                TLog.i("PollReceiver", "unkown action;" + action);
            } else {
                String gameId = intent.getStringExtra("game_id");
                String from = intent.getStringExtra("from");
                TLog.i("PollReceiver", "gameId:" + gameId + ", scene:BootObj/TGPSDKSys"
                        + ", from:" + from);
                Intent pollIntent = new Intent("com.tencent.tgp.wzry.gameplugin.msg");
                pollIntent.setPackage("com.tencent.tmgp.sgame");
                pollIntent.putExtra("cmd", "query_game_state");
                pollIntent.putExtra("scene", "BootObj/TGPSDKSys");
                pollIntent.putExtra("method", "pollGameState");
                pollIntent.putExtra("param", TextUtils.isEmpty(gameId) ? "dd" : gameId);
                ctx.sendBroadcast(pollIntent);
                ShieldManager.getInstance().onPollEventSend(gameId);
            }
        } catch (Throwable e) {
            TLog.e("PollReceiver", "", e);
        }
    }
}
