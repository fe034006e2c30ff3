/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk; not served): the members the app calls.
 * Requests go to the WeChat app by intent; WeChat's answer comes back to the app's
 * wxapi.WXEntryActivity as intent extras that handleIntent reads. WeChat's side is answer():
 * its screen, where the user accepts (as a WeChat user) or refuses.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelbase.ConstantsAPI;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    /** Action of the intent that carries a request to the WeChat app. */
    public static final String ACTION_SEND_REQ = "com.tencent.mm.sdk.SEND_REQ";

    /**
     * WeChat's screen answering a request (the intent sendReq started): the user accepted as the WeChat
     * user wxUser (an id, not all digits) or refused (null). An accepted sign-in carries a one-time code
     * for that user, "wxUser.<random>", which the app's server turns into the user's account; a refusal
     * answers ERR_USER_CANCEL. The answer opens the caller's wxapi.WXEntryActivity; false when the
     * caller has none.
     */
    public static boolean answer(Context context, Intent request, String wxUser) {
        Bundle extras = request.getExtras();
        BaseResp resp;
        if (extras.getInt("_wxapi_command_type") == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.state = extras.getString("_wxapi_sendauth_req_state");
            auth.code = wxUser == null ? null : wxUser + "." + Long.toHexString(new java.security.SecureRandom().nextLong());
            resp = auth;
        } else {
            resp = new SendMessageToWX.Resp();
        }
        resp.errCode = wxUser == null ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK;
        resp.transaction = extras.getString("_wxapi_basereq_transaction");
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        String caller = extras.getString("_wxapi_caller_package");
        try {
            for (ActivityInfo screen : context.getPackageManager().getPackageInfo(caller, PackageManager.GET_ACTIVITIES).activities) {
                if (screen.name.endsWith(".wxapi.WXEntryActivity")) {
                    context.startActivity(new Intent().setClassName(caller, screen.name).putExtras(answer).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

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
