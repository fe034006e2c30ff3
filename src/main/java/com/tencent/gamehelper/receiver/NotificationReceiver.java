package com.tencent.gamehelper.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.net.URISyntaxException;

/**
 * Receives the click of a chat notification: ACTION_KEY "ACTION_OPENCHAT" opens the chat intent
 * that VALUE_KEY carries as a URI string. Like PendingIntentHandleActivity, only a component of
 * this app is opened.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"ACTION_OPENCHAT".equals(intent.getStringExtra("ACTION_KEY"))) {
            return;
        }
        String value = intent.getStringExtra("VALUE_KEY");
        if (TextUtils.isEmpty(value)) {
            return;
        }
        try {
            Intent chat = Intent.parseUri(value, Intent.URI_INTENT_SCHEME);
            chat.setSelector(null);
            chat.setFlags((chat.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION)) | Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName component = chat.getComponent();
            if (component != null && !context.getPackageName().equals(component.getPackageName())) {
                return;
            }
            chat.setPackage(context.getPackageName());
            context.startActivity(chat);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }
}
