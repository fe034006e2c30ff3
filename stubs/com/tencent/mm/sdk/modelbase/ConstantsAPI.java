/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk; not served): the members the app calls.
 * Requests go to the WeChat app by intent; WeChat's answer comes back to the app's
 * wxapi.WXEntryActivity as intent extras that handleIntent reads.
 */
package com.tencent.mm.sdk.modelbase;

public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
    int COMMAND_SENDMESSAGE_TO_WX = 2;
}
