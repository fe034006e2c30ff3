package com.tencent.game.pluginmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import com.tencent.game.pluginmanager.ShieldManager;
import com.tencent.notification.RejectManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 短信拦截
 */
public class SMSReceiver extends BroadcastReceiver {

    public SMSReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("SMSReceiver", "action:" + intent.getAction());
        handleSms(context, intent);
    }

    private void handleSms(Context context, Intent intent) {
        if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                StringBuilder sb = new StringBuilder();
                // 每个pdu对应一条短信
                Object[] pdus = (Object[]) bundle.get("pdus");
                SmsMessage[] messages = new SmsMessage[pdus.length];
                for (int i = 0; i < pdus.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }
                for (SmsMessage message : messages) {
                    // 获得发生短信的用户/移动的特服号码
                    sb.append("短信来自：").append(message.getDisplayOriginatingAddress()).append("\n");
                    sb.append("短信内容：").append(message.getMessageBody()).append("\n");
                    // 发生日期
                    Date date = new Date(message.getTimestampMillis());
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    sb.append("短信发送时间：").append(sdf.format(date));
                }
                Log.i("SMSReceiver", sb.toString());
                Toast.makeText(context, sb.toString(), Toast.LENGTH_LONG).show();
                if (listener!=null) {
                    listener.onEvent(2, sb.toString());
                    // the shield is on: each message it catches is kept for the reject records
                    for (SmsMessage message : messages) {
                        RejectManager.getInstance(context).recordRejectedMessage(message.getDisplayOriginatingAddress(),
                                message.getMessageBody(), message.getTimestampMillis());
                    }
                }
                abortBroadcast();
            }
        }
    }

    private static SMSReceiver instance = new SMSReceiver();
    private static ShieldManager.IncomingCallListener listener;

    public static void registerSmsListener(Context context, ShieldManager.IncomingCallListener callback) {
        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        filter.setPriority(Integer.MAX_VALUE);
        listener = callback;
        context.registerReceiver(instance, filter);
    }

    public static void unregisterSmsListener(Context context) {
        context.unregisterReceiver(instance);
        listener = null;
    }
}
