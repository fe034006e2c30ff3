package com.tencent.game.pluginmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.tencent.common.log.TLog;

/**
 * 接到电话广播。 去电和来电都发出广播
 *
 */
public class PhoneStateReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            TLog.i("PhoneStateReceiver", "call OUT:" + intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
        } else {  //在广播接收类中获取的拨入电话号码
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_IDLE: //空闲
                    TLog.i("PhoneStateReceiver", "incoming IDLE");
                    break;
                case TelephonyManager.CALL_STATE_RINGING: //有呼入
                {

                    boolean stopped = PhoneListener.endCall();
                    TLog.i("PhoneStateReceiver", "RINGING :" + intent.getStringExtra("incoming_number") + ", stoped:" + stopped);
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK: //接听
                {
                    TLog.i("PhoneStateReceiver", "incoming ACCEPT");
                    break;
                }
            }
        }

    }
}
