/*
 * Stand-in for the Midas payment SDK (com.tencent.midas). No payment service is reached: every
 * payment answers "not paid" (resultCode 2, payState 1), so callers take their unpaid path.
 */
package com.tencent.midas.api.request;

/** Buying game currency. */
public class APMidasGameRequest extends APMidasBaseRequest {
    private String unit;

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }
}
