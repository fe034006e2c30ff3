/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk; not served): the members the app calls.
 * Requests go to the WeChat app by intent; WeChat's answer comes back to the app's
 * wxapi.WXEntryActivity as intent extras that handleIntent reads.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.ConstantsAPI;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    /** Action of the intent that carries a request to the WeChat app. */
    public static final String ACTION_SEND_REQ = "com.tencent.mm.sdk.SEND_REQ";

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new IWXAPI() {
            private String registered;

            public boolean registerApp(String id) {
                registered = id;
                return id != null;
            }

            public boolean sendReq(BaseReq req) {
                if (registered == null || req == null) {
                    return false;
                }
                Bundle bundle = new Bundle();
                req.toBundle(bundle);
                Intent intent = new Intent(ACTION_SEND_REQ).setPackage("com.tencent.mm")
                        .putExtras(bundle).putExtra("_wxapi_appid", registered)
                        .putExtra("_wxapi_caller_package", app.getPackageName())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    app.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || handler == null || !extras.containsKey("_wxapi_baseresp_errcode")) {
                    return false;
                }
                switch (extras.getInt("_wxapi_command_type")) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        handler.onResp(new SendAuth.Resp(extras));
                        return true;
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        handler.onResp(new SendMessageToWX.Resp(extras));
                        return true;
                    default:
                        return false;
                }
            }
        };
    }
}
