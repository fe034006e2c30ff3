/*
 * Stand-in for the Midas payment SDK (com.tencent.midas). No payment service is reached: every
 * payment answers "not paid" (resultCode 2, payState 1), so callers take their unpaid path.
 */
package com.tencent.midas.api.request;

/** Fields every payment request carries. */
public class APMidasBaseRequest {
    public String offerId;
    public String openId;
    public String openKey;
    public String sessionId;
    public String sessionType;
    public String pf;
    public String pfKey;
    public String zoneId;
    public String acctType;
    public boolean isCanChange = true;
    public String saveValue;
    public String reserv;
}
