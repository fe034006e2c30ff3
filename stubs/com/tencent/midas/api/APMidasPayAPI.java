/*
 * Stand-in for the Midas payment SDK (com.tencent.midas). No payment service is reached: every
 * payment answers "not paid" (resultCode 2, payState 1), so callers take their unpaid path.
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

    /** Answers on the main thread that nothing was paid. */
    public static void launchPay(Activity activity, final APMidasBaseRequest request, final IAPMidasPayCallBack callBack) {
        APLog.i("APMidasPayAPI", "launchPay offer " + request.offerId + ": not paid (stand-in)");
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                APMidasResponse response = new APMidasResponse();
                response.resultCode = PAYRESULT_CANCEL;
                response.payState = PAYSTATE_PAYCANCEL;
                response.resultMsg = "未支付";
                callBack.MidasPayCallBack(response);
            }
        });
    }
}
