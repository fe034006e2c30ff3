/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk; not served): the members the app calls.
 * Requests go to the WeChat app by intent; WeChat's answer comes back to the app's
 * wxapi.WXEntryActivity as intent extras that handleIntent reads.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        bundle.putString("_wxapi_basereq_transaction", transaction);
    }
}
