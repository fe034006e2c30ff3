/*
 * Stand-in for the Midas payment SDK (com.tencent.midas). No payment service is reached: every
 * payment answers "not paid" (resultCode 2, payState 1), so callers take their unpaid path; only a
 * test's own call (setPaid) makes payments answer paid (resultCode 0, payState 0).
 */
package com.tencent.midas.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.comm.APLog;

public class APMidasPayAPI {
    public static final int PAYRESULT_CANCEL = 2;
    public static final int PAYSTATE_PAYCANCEL = 1;
    private static String env = "release";
    private static APMidasBaseRequest initRequest;
    private static boolean paid;

    /** Payments answer paid from now on (true) or not paid again (false); never set by the app. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public static void setEnv(String value) {
        env = value;
    }

    public static void setLogEnable(boolean enable) {
        APLog.setEnabled(enable);
    }

    /** Remembers the request; the real SDK logged in to the pay service here. */
    public static void init(Activity activity, APMidasBaseRequest request) {
        initRequest = request;
        APLog.i("APMidasPayAPI", "init offer " + request.offerId + " env " + env);
    }

    /** Answers on the main thread that nothing was paid (paid, once a test set it so). */
    public static void launchPay(Activity activity, final APMidasBaseRequest request, final IAPMidasPayCallBack callBack) {
        final boolean paidNow = paid;
        APLog.i("APMidasPayAPI", "launchPay offer " + request.offerId + (paidNow ? ": paid" : ": not paid") + " (stand-in)");
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                APMidasResponse response = new APMidasResponse();
                response.resultCode = paidNow ? 0 : PAYRESULT_CANCEL;
                response.payState = paidNow ? 0 : PAYSTATE_PAYCANCEL;
                response.resultMsg = paidNow ? "支付成功" : "未支付";
                callBack.MidasPayCallBack(response);
            }
        });
    }
}
