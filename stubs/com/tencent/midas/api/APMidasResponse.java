/*
 * Stand-in for the Midas payment SDK (com.tencent.midas). No payment service is reached: every
 * payment answers "not paid" (resultCode 2, payState 1), so callers take their unpaid path.
 */
package com.tencent.midas.api;

/** Result handed to IAPMidasPayCallBack.MidasPayCallBack. */
public class APMidasResponse {
    public int resultCode;
    public int payState;
    public String resultMsg = "";
}
