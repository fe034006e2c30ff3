package com.tencent.game.pluginmanager.receiver;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.ShieldManager;
import com.tencent.game.pluginmanager.StatReporter;
import com.tencent.game.pluginmanager.notification.NotificationUtil;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.notification.RejectManager;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Properties;

/**
 * 注册电话监听器
 */
public class PhoneListener {
    private static ShieldManager.IncomingCallListener callback;
    private ShieldPhoneStateListener stateListener;
    private PhoneStateReceiver phoneStateReceiver;

    public PhoneListener() {
    }

    /**
     * Register the listener
     *
     * @throws IllegalStateException
     */
    public void registerPhoneListener(Context context, ShieldManager.IncomingCallListener callback) {
        TLog.i("PhoneReceiver", "registerPhoneListener");
        assertMainThread(context);
        this.callback = callback;
        phoneStateReceiver = new PhoneStateReceiver();
        stateListener = new ShieldPhoneStateListener();
        registerPhone(context);
    }

    private void registerPhone(Context context) {
        TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        mgr.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);


        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        context.registerReceiver(phoneStateReceiver, filter);
    }

    private void assertMainThread(Context context) {
        Looper looper = Looper.myLooper();
        if (looper == null || looper != context.getMainLooper()) {
            throw new IllegalStateException("calling this from your main thread");
        }
    }

    /**
     * Unregister the listener
     *
     * @throws IllegalStateException
     */
    public void unregisterPhoneListener(Context context) {
        TLog.i("PhoneReceiver", "unRegister phone:" + ", stateListener:" + stateListener);
        assertMainThread(context);

        if (stateListener != null) {
            TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            mgr.listen(stateListener, PhoneStateListener.LISTEN_NONE);
            stateListener = null;
        }
        try {
            if (phoneStateReceiver != null) {
                context.unregisterReceiver(phoneStateReceiver);
                phoneStateReceiver = null;
            }
        } catch (Throwable e) {
            TLog.e("PhoneReceiver", "", e);
        }

    }


    /**
     * Method to end call
     *
     * @return {@code true} if success {@code false} if failed
     */
    @SuppressWarnings("unchecked")
    public static boolean endCall() {
        boolean ret = false;
        try {
            Class c = Class.forName("android.os.ServiceManager");
            Method m = c.getMethod("getService", String.class);
            IBinder bin = (IBinder) m.invoke(null, Context.TELEPHONY_SERVICE);

            ITelephony telephony = ITelephony.Stub.asInterface(bin);

            // End the call
            ret = (Boolean) ITelephony.class.getMethod("endCall").invoke(telephony); // hidden before API 28, gone since
        } catch (Throwable e) {
            TLog.e("PhoneReceiver", "", e);
        }
        return ret;
    }


    /**
     * Ends ringing calls and reports the result.
     */
    private static class ShieldPhoneStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    TLog.i("PhoneReceiver", "CALL_STATE_IDLE");
                    break;
                case TelephonyManager.CALL_STATE_RINGING: {
                    boolean stoped = endCall();
                    TLog.e("PhoneReceiver", "CALL_STATE_RINGING 来电号码是:" + incomingNumber + ", stopped:" + stoped);
                    if (stoped && PhoneListener.callback != null) { // PhoneStateListener has a field "callback" of its own
                        PhoneListener.callback.onEvent(TelephonyManager.CALL_STATE_RINGING, incomingNumber);
                    }
                    if (!stoped) {
                        NotificationUtil.showNotification(PushManager.getInstance().getContext(), 1009, "王者荣耀助手电话屏蔽", "请在权限管理中给予王者荣耀助手拨打电话权限", null, null, NotificationUtil.getLaunchPendingIntent(PushManager.getInstance().getContext()));
                    }
                    RejectManager.getInstance(PushManager.getInstance().getContext()).recordRejectedPhone(incomingNumber, new Date().getTime());
                    Properties properties = new Properties();
                    properties.setProperty("result", "" + stoped);
                    properties.setProperty("model", "" + Build.MODEL);
                    properties.setProperty("os_ver", "" + Build.VERSION.SDK_INT);
                    StatReporter.reportEvent("PHONE_SHIELD_RESULT", properties);
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    TLog.i("PhoneReceiver", "CALL_STATE_OFFHOOK");
                    break;
                default:
                    break;
            }
        }
    }

}
