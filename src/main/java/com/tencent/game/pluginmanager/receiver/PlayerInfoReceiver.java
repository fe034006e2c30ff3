package com.tencent.game.pluginmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.service.HelperService;
import com.tencent.honor_img.AuxiliaryStatus;

/**
 * 通过接受开启辅劣助手的消息，获取玩家信息，
 *
 */
public class PlayerInfoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if (!AuxiliaryStatus.isFeatureEnabled(context,
                    "game_player_info", false)
                    && !AuxiliaryStatus.isFeatureEnabled(
                    context, "against_skill", false)) {
                return;
            }
            String msg = intent.getStringExtra("open_id");
            TLog.i("PlayerInfoReceiver", "openid:" + msg);
            if (msg != null) {
                Intent serviceIntent = new Intent(context, HelperService.class);
                serviceIntent.putExtra("openId", msg);
                serviceIntent.putExtra("gameId", 20001);
                context.startService(serviceIntent);
            }
        }
    }
}
