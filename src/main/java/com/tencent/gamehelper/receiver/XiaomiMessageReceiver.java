package com.tencent.gamehelper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives pass-through messages of the Xiaomi push channel (extras "title", "content" and the
 * JSON "custom_content") and handles them like an XG push, through MessageReceiver. The game and
 * channel ids are set by PushManager at start.
 */
public class XiaomiMessageReceiver extends BroadcastReceiver {
    private static int gameId;
    private static String channelId;

    public static void setGameId(int id) {
        gameId = id;
    }

    public static void setChannelId(String id) {
        channelId = id;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String custom = intent == null ? null : intent.getStringExtra("custom_content");
        if (custom == null) {
            return;
        }
        try {
            new MessageReceiver().handleMessage(context, intent.getStringExtra("title"),
                    intent.getStringExtra("content"), new JSONObject(custom));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
